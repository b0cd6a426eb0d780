/*
 * Shows a web payment page for one listing and package, then catches the page's redirect to an
 * openhaozu callback and passes the result to PayMenuActivity. init reads propid and pkgid from
 * the intent and installs a WebViewClient that toggles the progress bar and routes navigation. It
 * then loads the pay URL built from those ids, the user id and token, and an encoded callback URL.
 * When the callback arrives, its status and either packages or a decoded errorMsg are forwarded
 * and this screen finishes.
 */
package com.rentafen.android.haozu.activity.publishingHouse;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.override.BaseActivity;
import com.rentafen.android.haozu.util.HaozuApiUtil;
import com.rentafen.android.haozu.util.ToolUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class PayActivity extends BaseActivity {
	
    private ProgressBar progressBar;
    private WebView webView;
    private String propid;
    private String pkgid;
	private static String cookie = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        ((RentafenApp) getApplication()).addPayPathActivity(this); 
        init();
        initListener();
    }

    private void init() {
    	Intent intent = getIntent();
    	// Either extra may be absent, in which case its field stays null.
    	if (intent.hasExtra("propid")) {
    		propid = intent.getStringExtra("propid");
    	}
    	if (intent.hasExtra("pkgid")) {
    		pkgid = intent.getStringExtra("pkgid");
    	}
    	
    	progressBar = (ProgressBar)findViewById(R.id.progressbar);
    	webView = (WebView)findViewById(R.id.web_view);
    	
    	webView.getSettings().setJavaScriptEnabled(true);
    	webView.setWebViewClient(new WebViewClient() {
    			
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }


			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.INVISIBLE);

				super.onPageFinished(view, url);
			}

            @Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	boolean loadBool = true;
            	ToolUtil.log("urlsdfasdfasd:" + url);
				Uri uri = Uri.parse(url);
				// The scheme is compared without regard to case. Status "ok" forwards packages,
				// "error" forwards a decoded errorMsg, and any other status forwards only itself.
				if ("openhaozu".equalsIgnoreCase(uri.getScheme())) {
					/* 支付回调：带上结果跳转到PayMenuActivity */
					Intent intent = new Intent(PayActivity.this,
							PayMenuActivity.class);
					String status = uri.getQueryParameter("status");
					intent.putExtra("status", status);
					if ("ok".equals(status)) {
						String packages = uri.getQueryParameter("packages");
						intent.putExtra("packages", packages);
						ToolUtil.log("status:" + status + "packages:"
								+ packages);
					} else if ("error".equals(status)) {
						String errorMsg = uri.getQueryParameter("errorMsg");
						if (errorMsg != null) {
							errorMsg = URLDecoder.decode(errorMsg);
						}
						intent.putExtra("errorMsg", errorMsg);
						ToolUtil.log("status:" + status + "errorMsg:"
								+ errorMsg);
					}

					startActivity(intent);
					// Finishing takes the payment page off the back stack, so Back from
					// PayMenuActivity does not return to it.
					PayActivity.this.finish();
					
					loadBool = false;
				} else {
					ToolUtil.log("openhaozu:false");
					// Other URLs are loaded explicitly in this WebView and true is returned, so
					// navigation stays inside the app.
					view.loadUrl(url);
					loadBool = true;
				}
            	return loadBool;
            }
        });
    	
    	webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

    	StringBuffer buffer = new StringBuffer(HaozuApiUtil.getHaozuPayApi()+ "?pkgid=" + pkgid + "&proid=" + propid + "&from=2&userid="+ ModelManager.getUserStatesModel().getUserState("USER_STATE_UID") + "&token="+ ModelManager.getUserStatesModel().getUserState("USER_STATE_TOKEN") + "&callback=");
		// The callback is URL-encoded so that its "://" travels as one query value. It comes last,
		// after "callback=".
		buffer.append(URLEncoder.encode("openhaozu://pay"));
    	webView.loadUrl("" + buffer);

    }

    private void initListener() {
    	
    }

	@Override
	public void onBackPressed() {
		finish();
	}

}

/*
 * Shows why a listing was taken down. It reads the listing id from the launching intent and asks
 * the prop.getIllegalReason API about it on a background thread. It then loads one of two bundled
 * HTML pages into the WebView, chosen by the returned reason_id. Server errors are joined into one
 * message for a reusable OK dialog. onCreate must bind the WebView and read the id before the
 * request starts, because the response handler uses both.
 */
package com.rentafen.android.haozu.activity.publishActivitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.override.BaseActivity;
import com.rentafen.android.haozu.util.AppCommonUtil;
import com.rentafen.android.haozu.util.DialogBoxUtil;
import com.rentafen.android.haozu.util.HaozuApiUtil;
import com.rentafen.android.haozu.util.HttpUtil;
import com.rentafen.android.haozu.view.MyDialog;

import java.util.HashMap;

public class DeleteHouseCauseActivity extends BaseActivity {
	private WebView webView;
	/**
	 * Stays empty when the intent has no propid extra, and is then sent as the request's id
	 * unchanged.
	 */
	private String mProId = "";
	/**
	 * Created on the first showOkDialog call and reused afterwards.
	 */
	public MyDialog myOkDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delete_house_cause);
		
		findViewsById();
		initValue();
		initListener();
		
		// Runs last so that webView and mProId are already set when the request is built and
		// answered.
		getReasonFromNet();
	}
	
	public void findViewsById() {
		webView = (WebView) findViewById(R.id.web_view);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	}

	public void initValue(){
		Intent intent = getIntent();
		if(intent.hasExtra("propid")){
			mProId = intent.getStringExtra("propid");
		}
	}
	
	public void initListener(){
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// The on-screen back button calls this too, so both paths just close the screen.
		finish();
	}
	
	/**
	 * 从服务器拉取不合法的原因
	 */
	public void getReasonFromNet() {
		//没网时
		if (!AppCommonUtil.isNetworkAvailable(this)) {
			// Offline, no request is made and the WebView stays blank.
			DialogBoxUtil.showDialog("网络不给力");
		} else {
			final ProgressDialog p_dialog = ProgressDialog.show(this, "请等待",
					"正在加载...", true);
			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {
					String url = HaozuApiUtil.getHaozuApiHostNew()+"prop.getIllegalReason";
					HashMap<String, String> apiParams = new HashMap<String, String>();
					apiParams.put("id", mProId);
					String result = null;
					try {
						// Any exception leaves result null, which onPostExecute reports as 请求失败.
						result = HttpUtil.getMethodUseSign(url, apiParams);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					if (p_dialog != null && p_dialog.isShowing()) {
						p_dialog.dismiss();
					}
					if (result == null) {
						DialogBoxUtil.showDialog("请求失败");
					} else {
						try {
							JSONObject resultJson = JSONObject.parseObject(result);
							String status = resultJson.getString("status");
							// A missing status, or one other than ok or error, shows nothing.
							if(status != null){
								if(status.equals("ok")){
									String reasonId = resultJson.getString("reason_id");
									// Only reason ids 1 and 2 have a page; any other id leaves the
									// WebView blank.
									if(reasonId != null && reasonId.equals("1")){
										webView.loadUrl("file:///android_asset/del_reason_01.html");
									}else if(reasonId != null && reasonId.equals("2")){
										webView.loadUrl("file:///android_asset/del_reason_02.html");
									}
								}else if(status.equals("error")){
									String errorStr = resultJson.getString("errorMessage");
									// errorMessage holds a JSON array of objects with a msg field;
									// an exception anywhere in this block ends in the 解析失败 dialog.
									JSONArray errorMessage = JSON.parseArray(errorStr);
									if(errorMessage.size() > 0){
										String msg = "";
										// Joins every msg with a newline but adds none after the
										// last, so messages A and B show as A, newline, B.
										for (int i = 0; i < errorMessage.size(); i++) {
											if(i == errorMessage.size()-1){
												msg += errorMessage.getJSONObject(i).getString("msg");
											}else{
												msg += errorMessage.getJSONObject(i).getString("msg")+"\n";
											}
										}
										showOkDialog(msg);
									}
								}
							}
						} catch (Exception e) {
							showOkDialog("解析失败");
						}
					}
				}
			}.execute();
		}
	}
	
	/**
	 * On reuse the dialog is shown again before its text is replaced; the OK button is set up on
	 * every call.
	 */
	public void showOkDialog(String message) {
		if (myOkDialog == null) {
			myOkDialog = new MyDialog(this, "提示", message);
			myOkDialog.show();
		} else {
			myOkDialog.show();
			myOkDialog.setMessage(message);
		}
		myOkDialog.setOkBtnText("确定");
		myOkDialog.showDefaultOkBtn();
	}
}

/*
 * Shows the promotion package for one listing and passes the user's choice on to the
 * payment-method screen. onCreate first registers the activity with the application's pay-path
 * list and binds the views. It then reads cityid, type, propid and propTitle from the launching
 * intent and starts a background request for the user's packages. Listeners are attached last. The
 * response fills payPackages with the first package returned and shows its price, and the submit
 * button forwards that package and the listing ids to PayOfWaysAcitvity; until a package has
 * arrived, submit does nothing.
 */
package com.rentafen.android.haozu.activity.publishingHouse;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rentafen.android.haozu.ActionMap;
import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.publishActivitys.PublishHousesActivity;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.Packages;
import com.rentafen.android.haozu.override.BaseActivity;
import com.rentafen.android.haozu.util.ActionLogUtil;
import com.rentafen.android.haozu.util.HaozuApiUtil;
import com.rentafen.android.haozu.util.HttpUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 
 * 选择套餐
 * 
 **/
public class PayForPopularizeAcitvity extends BaseActivity {

	private RelativeLayout payButton;
	/**
	 * First package from the server response; it stays null until a successful response with at
	 * least one package, and submit ignores clicks while it is null.
	 */
	private Packages payPackages;

	private String cityid;
	private String propid;

	private Button submitButton;
	private String propTitle;

	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pay_popularize);

		((RentafenApp) getApplication()).addPayPathActivity(this);
		// Views must be bound before initValue, because the request started there later writes the
		// price into a child view of payButton.
		findViewsById();
		initValue();
		initListener();
	}

	private void findViewsById() {

		payButton = (RelativeLayout) findViewById(R.id.pay_button);

		submitButton = (Button) findViewById(R.id.submit);

	}

	private void initValue() {

		Intent intent = getIntent();
		if (intent.hasExtra("cityid")) {
			cityid = intent.getStringExtra("cityid");
		}
		if (intent.hasExtra("type")) {
			type = intent.getStringExtra("type");
		}
		if (intent.hasExtra("propid")) {
			propid = intent.getStringExtra("propid");
		}
		if (intent.hasExtra("propTitle")) {
			propTitle = intent.getStringExtra("propTitle");
		}

		// 发布成功界面显示发布成功字样
		if (intent.hasExtra("fromActivity")) {
			// The success caption is shown only when fromActivity carries the publish screen's
			// class name; other callers leave it as the layout has it.
			if (intent.getStringExtra("fromActivity").equals(
					PublishHousesActivity.class.getName())) {
				findViewById(R.id.success_text).setVisibility(View.VISIBLE);
			}
		}

		// Called last so that cityid, propid and type are already read from the intent when the
		// request parameters are built.
		getPayForPopularizeFromNet();

	}

	private void initListener() {

		findViewById(R.id.house_describe_back_button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ActionLogUtil.setActionEvent(ActionMap.UA_PROMOTE_RETURN);
						finish();
					}
				});

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (payPackages != null) {
					ActionLogUtil.setActionEvent(ActionMap.UA_PROMOTE_PAY);
					Intent intent = new Intent(PayForPopularizeAcitvity.this,
							PayOfWaysAcitvity.class);
					// A missing propTitle, propid or cityid is forwarded as the text "null"
					// because of the "" + concatenation; the package fields are passed as
					// returned.
					intent.putExtra("price", payPackages.getPrice());
					intent.putExtra("title", payPackages.getTitle());
					intent.putExtra("propTitle", "" + propTitle);
					intent.putExtra("desc", payPackages.getDesc());
					intent.putExtra("propid", "" + propid);
					intent.putExtra("cityid", "" + cityid);
					intent.putExtra("pkgid", payPackages.getId());
					startActivity(intent);
				}
			}
		});

	}

	public void getPayForPopularizeFromNet() {
		AsyncTask<Void, Void, String> getdata = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				// Signed GET to the city.personalPkgs endpoint, with token and userid taken from
				// the stored user state.
				String url = HaozuApiUtil.getHaozuApiHostNew()
				+ "city.personalPkgs";
				HashMap<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("token", ModelManager.getUserStatesModel()
						.getUserState("USER_STATE_TOKEN"));
				paramMap.put("userid", ModelManager.getUserStatesModel()
						.getUserState("USER_STATE_UID"));
				paramMap.put("cityid", cityid);
				paramMap.put("propid", propid);
				paramMap.put("type", type);
				paramMap.put("os", "android");

				String responseStr = null;
				// A network failure is printed and leaves responseStr null, which onPostExecute
				// reports as a failed request.
				try {
					responseStr = HttpUtil.getMethodUseSign(url, paramMap);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return responseStr;
			}

			protected void onPostExecute(String result) {

				if (result == null) {
					Toast.makeText(PayForPopularizeAcitvity.this, "请求失败", 500).show();
				} else {
					try {
						JSONObject resultJson = JSONObject.parseObject(result);
						String status = resultJson.getString("status");
						// A missing status, or one other than ok or error, leaves the screen
						// unchanged.
						if (status != null) {
							if (status.equals("ok")) {

								String packages = resultJson
										.getString("packages");

								List<Packages> packageList = JSON.parseArray(
										packages, Packages.class);

								// Only the first package is used; an empty or missing list leaves
								// payPackages null and the price untouched.
								if (packageList != null && packageList.size() > 0) {
									payPackages = packageList.get(0);
									((TextView) payButton.findViewById(R.id.price)).setText(payPackages.getPrice());
								}

							} else if (status.equals("error")) {

								// errorMessage holds a JSON array of objects with a msg field, and
								// only the first message is shown.
								String errorStr = resultJson
										.getString("errorMessage");
								JSONArray errorMessage = JSON
										.parseArray(errorStr);
								if (errorMessage.size() > 0) {
									Toast.makeText(PayForPopularizeAcitvity.this, errorMessage.getJSONObject(0)
											.getString("msg"), 500).show();
								}

							}
						}
					} catch (Exception e) {
						// Any failure while parsing or reading the response ends here with the
						// generic failure toast.
						e.printStackTrace();
						Toast.makeText(PayForPopularizeAcitvity.this, "请求失败", 500).show();
					}
				}
			}
		};
		getdata.execute();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

		ActionLogUtil.setActionEvent_ot(ActionMap.UA_PROMOTE_ONVIEW);
	}

	@Override
	protected void onPause() {
		super.onPause();

		ActionLogUtil.setActionEvent_dt(ActionMap.UA_PROMOTE_OFFVIEW);
	}

}

/*
 * Shows one of the user's promoted listings and offers a small management menu for deleting it,
 * editing it or opening its SMS record. The listing arrives as JSON in the "property" extra and is
 * parsed into mPublishData, which the click handlers and the network tasks then read. Deleting
 * always goes through a confirmation dialog before deleteHouseOnNet sends a signed request to
 * prop.delete. On an "ok" status the task flags the manage list for refresh and closes the screen.
 * Editing hands the same JSON to EditHouseActivity with request code 1000, and onActivityResult
 * feeds any RESULT_OK answer back into initPublishData.
 */
package com.rentafen.android.haozu.activity.publishActivitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rentafen.android.haozu.ActionMap;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.SmsRecordActivity;
import com.rentafen.android.haozu.activity.publishingHouse.MyPublishManageActivity;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.PublishData;
import com.rentafen.android.haozu.util.ActionLogUtil;
import com.rentafen.android.haozu.util.AppCommonUtil;
import com.rentafen.android.haozu.util.DialogBoxUtil;
import com.rentafen.android.haozu.util.HaozuApiUtil;
import com.rentafen.android.haozu.util.HttpUtil;
import com.rentafen.android.haozu.view.MyDialog;

import java.util.HashMap;

public class EditPopularizeActivity extends PublishBaseActivity {
	private Button deleteBtn ;
	private Button reviseBtn ;
	private TextView publishingMore;
	private MyDialog mPromptDialog;
	private Button popularizeingSmsButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void findViewsById() {
		super.findViewsById();
		// The inherited popLayout and cancleButton fields are bound to this screen's management
		// menu, so the shared show and hide helpers act on it.
		popLayout=(RelativeLayout)findViewById(R.id.select_popularizeing_layout);
		cancleButton=(Button)findViewById(R.id.popularizeing_cancel_button);
		deleteBtn = (Button)findViewById(R.id.popularizeing_delete_button);
		reviseBtn = (Button)findViewById(R.id.revise_popularizeing_button);
		publishingMore  = (TextView)findViewById(R.id.publishing_more);
		// The "more" text is made visible here because tapping it is the only way to open the
		// management menu.
		publishingMore.setVisibility(View.VISIBLE);
		popularizeingSmsButton = (Button)findViewById(R.id.popularizeing_sms_button);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every action-log call in this screen carries the same "tgzt" tag, and this start-of-view
		// event pairs with the end-of-view event in onPause.
		ActionLogUtil.setActionEvent_ot_sta(ActionMap.UA_MYPROP_DETAIL_ONVIEW, "tgzt");
	}

	@Override
	protected void onPause() {
		super.onPause();
		ActionLogUtil.setActionEvent_dt_sta(ActionMap.UA_MYPROP_DETAIL_OFFVIEW, "tgzt");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActionLogUtil.setActionEvent_sta(ActionMap.UA_MYPROP_DETAIL_RETURN, "tgzt");
	}
	
	@Override
	public void initPublishData() {
		Intent intent = getIntent();
		// Without a "property" extra, jsonPublishData keeps whatever value it already had.
		if(intent.hasExtra("property")) {
			jsonPublishData = intent.getStringExtra("property");
		}
		try {
			// If parsing yields null, the getImages call below throws, and the catch replaces the
			// model with an empty PublishData; any other parse error is handled the same way.
			mPublishData = JSON.parseObject(jsonPublishData, PublishData.class);
			
			// The images replace the grid's contents, and the camera button is hidden, only when
			// the filtered image list has at least one entry.
			if(mPublishData.getImages() != null && getIntentArrayListImageHost(mPublishData.getImages()).size()>0) {
				dataList.clear();
				dataList.addAll(mPublishData.getImages());
				gridImageAdapter.notifyDataSetChanged();
				cameraButton.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			mPublishData = new PublishData();
		}
		// The SMS-record button is forced visible only when mobilepub is 0; for any other value
		// its visibility from the layout stays as it is.
		if(mPublishData.getMobilepub()==0){
			popularizeingSmsButton.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void initListener() {
		super.initListener();
		popularizeingSmsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				picSelectViewHide();
				ActionLogUtil.setActionEvent_sta(ActionMap.UA_MYPROP_DETAIL_SMS_RECORD, "tgzt");
				Intent intent = new Intent(EditPopularizeActivity.this, SmsRecordActivity.class);
				// SmsRecordActivity receives the listing's propid and housetype.
				intent.putExtra("propid", mPublishData.getPropid());
				intent.putExtra("housetype", mPublishData.getHousetype());
				startActivity(intent);
			}
		});
		
		publishingMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActionLogUtil.setActionEvent_sta(ActionMap.UA_MYPROP_DETAIL_MANAGE, "tgzt");
				picSelectViewShow();
			}
		});
		
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActionLogUtil.setActionEvent_sta(ActionMap.UA_MYPROP_DETAIL_DELETE, "tgzt");
				picSelectViewHide();
				// Delete never calls the server directly; the request starts only from the
				// dialog's OK button.
				showPromptDialog();
			}
		});
		
		if(cancleButton!=null){
			cancleButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ActionLogUtil.setActionEvent_sta(ActionMap.UA_MYPROP_DETAIL_CANCEL, "tgzt");
					picSelectViewHide();
				}
			});
		}
		
		reviseBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				picSelectViewHide();
				ActionLogUtil.setActionEvent_sta(ActionMap.UA_MYPROP_DETAIL_ALTER, "tgzt");
				Intent intent = new Intent(EditPopularizeActivity.this, EditHouseActivity.class);
				// The edit screen gets the original JSON string that was received, not a
				// re-serialisation of mPublishData.
				intent.putExtra("property", jsonPublishData);
				intent.putExtra("fromActivity", EditPopularizeActivity.class.getName());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Request code 1000 is the one onActivityResult checks before reloading the data.
				EditPopularizeActivity.this.startActivityForResult(intent, 1000);
			}
		});
	}
	
	
	
	
	// ----------------------------下线

	public void offlineHouseOnNet() {

		// When no network is available, only a dialog is shown and no task is started.
		if (!AppCommonUtil.isNetworkAvailable(this)) {
			DialogBoxUtil.showDialog("网络不给力");
		} else {

			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {

					// Parameters match deleteHouseOnNet exactly: the same token, city, type "5",
					// propid, user id and os; only the endpoint differs.
					String url = HaozuApiUtil.getHaozuApiHostNew() + "prop.offline";

					HashMap<String, String> apiParams = new HashMap<String, String>();
					apiParams.put("token", ModelManager.getUserStatesModel()
							.getUserState("USER_STATE_TOKEN"));
					apiParams.put("cityid", mPublishData.getCityid());
					apiParams.put("type", "5");
					apiParams.put("propid", mPublishData.getPropid());
					apiParams.put("userid", ModelManager.getUserStatesModel().getUserState("USER_STATE_UID"));
					apiParams.put("os", "android");
					String result = null;
					try {
						// Any exception is printed and swallowed, so the task then returns null.
						result = HttpUtil.getMethodUseSign(url, apiParams);
					} catch (Exception e) {
						e.printStackTrace();
					}

					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					// Results that arrive after the activity has started finishing are dropped
					// without touching the UI.
					if (EditPopularizeActivity.this == null || EditPopularizeActivity.this.isFinishing()) {
						return;
					}
					if (result == null) {
					}
				}
			}.execute();
		}
	}

	// ----------------------------下线
	
	// ---------------------------删除

	public void deleteHouseOnNet() {

		// There is no network check before this request. A failed request gives a null result,
		// which is told to the user.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The progress bar is shown before the request, and onPostExecute hides it on
				// every outcome unless the activity is already finishing.
				mProgressBar.setVisibility(View.VISIBLE);

			}

			@Override
			protected String doInBackground(Void... params) {

				String url = HaozuApiUtil.getHaozuApiHostNew() + "prop.delete";

				HashMap<String, String> apiParams = new HashMap<String, String>();
				apiParams.put("token", ModelManager.getUserStatesModel()
						.getUserState("USER_STATE_TOKEN"));
				apiParams.put("cityid", mPublishData.getCityid());
				apiParams.put("type", "5");
				apiParams.put("propid", mPublishData.getPropid());
				apiParams.put("userid", ModelManager.getUserStatesModel().getUserState("USER_STATE_UID"));
				apiParams.put("os", "android");
				String result = null;
				try {
					result = HttpUtil.getMethodUseSign(url, apiParams);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				if (EditPopularizeActivity.this == null || EditPopularizeActivity.this.isFinishing()) {
					return;
				}
				mProgressBar.setVisibility(View.GONE);
				if (result != null) {
					// A status of "ok" sets MyPublishManageActivity.needRefresh, so the manage
					// list reloads, and then closes this screen.
					JSONObject resultJson = JSONObject.parseObject(result);
					String status = resultJson.getString("status");
					if (status != null && status.equals("ok")) {
						mProgressBar.setVisibility(View.GONE);
						MyPublishManageActivity.needRefresh = true;
						EditPopularizeActivity.this.finish();
					} else {
						// errorMessage is itself a JSON array string, and only the "msg" of its
						// first entry is shown; if the field is missing or the array is empty, no
						// dialog appears.
						String errorStr = resultJson.getString("errorMessage");
						if (errorStr != null) {
							JSONArray errorMessage = JSON.parseArray(errorStr);
							if (errorMessage != null && errorMessage.size() > 0) {
								String msg = errorMessage.getJSONObject(0)
										.getString("msg");
								showPromptDialog(msg);
							}
						}
					}
				} else {
					// A null result means the request threw an exception, so the "network
					// unusable" string is shown.
					showPromptDialog(getString(R.string.net_cannot_use));
				}
			}
		}.execute();
	}

	// -----------------------------删除

	public void showPromptDialog() {
		// The dialog is built once and reused; a later call cancels the old instance and shows it
		// again, and the OK listener is reattached each time.
		if (mPromptDialog == null) {
			mPromptDialog = new MyDialog(this, "友情提示", "删除即意味着房源已成功出租,服务将终止。");
		} else {
			mPromptDialog.cancel();
		}

		mPromptDialog.show();

		mPromptDialog.setOkBtnOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The request is started first, and then the dialog is dismissed.
				deleteHouseOnNet();
				mPromptDialog.dismiss();
			}
		});
		mPromptDialog.showDefaultCancelBtn();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Only RESULT_OK with code 1000 reloads the listing, through the overload that takes the
		// returned Intent.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1000:
				initPublishData(intent);
				break;
			}
		}
	}
	
	@Override
	public void finish() {
		// The soft keyboard is hidden before every finish, including the one after a successful
		// delete.
		hideSoftInput();
		super.finish();
	}
	
}

/*
 * Opens an existing listing in the shared publish layout, with a menu for removing it. The
 * publishing_more button shows the menu. Its delete button asks for confirmation and then calls
 * the prop.delete API, while its reason button opens DeleteHouseCauseActivity with the listing id.
 * The listing arrives as JSON in the property intent extra. Views, listeners and listing data are
 * set in overrides of the base's findViewsById, initListener and initPublishData, and view, leave,
 * back and button events are logged with the wgsc tag.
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
import com.rentafen.android.haozu.activity.publishingHouse.MyPublishManageActivity;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.PublishData;
import com.rentafen.android.haozu.util.ActionLogUtil;
import com.rentafen.android.haozu.util.HaozuApiUtil;
import com.rentafen.android.haozu.util.HttpUtil;
import com.rentafen.android.haozu.view.MyDialog;

import java.util.HashMap;

public class EditDeleteActivity extends PublishBaseActivity {
	private Button deleteBtn;//删除
	private Button deleteCauseBtn;//删除原因
	private TextView publishingMore;

	/**
	 * Delete confirmation, created on first use and reused after that.
	 */
	private MyDialog mPromptDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void findViewsById() {
		super.findViewsById();
		// The inherited popLayout and cancleButton fields are pointed at this screen's delete menu
		// and its cancel button.
		popLayout = (RelativeLayout) findViewById(R.id.delete_edit_layout);
		cancleButton = (Button)findViewById(R.id.delete_cancel_button);
		deleteCauseBtn = (Button)findViewById(R.id.delete_check_button);
		deleteBtn = (Button)findViewById(R.id.delete_button);
		publishingMore = (TextView)findViewById(R.id.publishing_more);
		// Made visible here because it is the only trigger for the delete menu.
		publishingMore.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the leave event logged in onPause.
		ActionLogUtil.setActionEvent_ot_sta(ActionMap.UA_MYPROP_DETAIL_ONVIEW,"wgsc");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ActionLogUtil.setActionEvent_dt_sta(ActionMap.UA_MYPROP_DETAIL_OFFVIEW,"wgsc");
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActionLogUtil.setActionEvent_sta(ActionMap.UA_MYPROP_DETAIL_RETURN,"wgsc");
	}

	public void initListener(){
		super.initListener();
		publishingMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActionLogUtil.setActionEvent_sta(ActionMap.UA_MYPROP_DETAIL_MANAGE,"wgsc");
				picSelectViewShow();
			}
		});

		// Only wired when the layout has a cancel button.
		if (cancleButton != null) {
			cancleButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ActionLogUtil.setActionEvent_sta(ActionMap.UA_MYPROP_DETAIL_CANCEL,"wgsc");
					picSelectViewHide();
				}
			});
		}

		deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActionLogUtil.setActionEvent_sta(ActionMap.UA_MYPROP_DETAIL_DELETE,"wgsc");
				// The menu is closed before the confirmation dialog opens.
				picSelectViewHide();
				showPromptDialog();
			}
		});

		deleteCauseBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				picSelectViewHide();
				ActionLogUtil.setActionEvent_sta(ActionMap.UA_MYPROP_DETAIL_DELETE_REASON,"wgsc");
				Intent intent = new Intent(EditDeleteActivity.this, DeleteHouseCauseActivity.class);
				// DeleteHouseCauseActivity reads this id under the same propid key.
				intent.putExtra("propid", mPublishData.getPropid());
				startActivity(intent);
			}
		});
	}
	
	public void initPublishData() {
		Intent intent = getIntent();
		// Stays empty when there is no property extra; if parsing or the image check then throws,
		// the catch falls back to an empty PublishData.
		String jsonPublishData = "";
		if (intent.hasExtra("property")) {
			jsonPublishData = intent.getStringExtra("property");
		}
		try {
			mPublishData = JSON.parseObject(jsonPublishData,
					PublishData.class);
			// The grid is replaced only when the filtered image list is non-empty. Unlike the edit
			// screen, no add tile is appended, and the camera button is hidden.
			if (mPublishData.getImages() != null) {
				if (getIntentArrayListImageHost(mPublishData.getImages())
						.size() > 0) {
					dataList.clear();
					dataList.addAll(mPublishData.getImages());
					gridImageAdapter.notifyDataSetChanged();
					cameraButton.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			mPublishData = new PublishData();
		}
	}
	
	/**
	 * 删除房源
	 */
	public void deleteHouseOnNet() {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Shown on the UI thread before the request starts, and hidden once a response is
				// handled.
				mProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			protected String doInBackground(Void... params) {
				String url = HaozuApiUtil.getHaozuApiHostNew()+"prop.delete";//接口
				HashMap<String, String> apiParams = new HashMap<String, String>();
				apiParams.put("token", ModelManager.getUserStatesModel().getUserState("USER_STATE_TOKEN"));
				apiParams.put("cityid", mPublishData.getCityid());
				// The fixed type and os values are sent as given, alongside the stored token, the
				// user id, and the listing's city and id.
				apiParams.put("type", "5");
				apiParams.put("propid", mPublishData.getPropid());
				apiParams.put("userid", ModelManager.getUserStatesModel().getUserState("USER_STATE_UID"));
				apiParams.put("os", "android");
				String result = null;
				try {
					// An exception leaves result null, which is shown as the net_cannot_use
					// string.
					result = HttpUtil.getMethodUseSign(url, apiParams);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				// Returns without touching views when the screen is already finishing.
				if (EditDeleteActivity.this == null
						|| EditDeleteActivity.this.isFinishing()) {
					return;
				}
				mProgressBar.setVisibility(View.GONE);
				if (result != null) {
					JSONObject resultJson = JSONObject.parseObject(result);
					String status = resultJson.getString("status");
					if(status != null && status.equals("ok")){
						mProgressBar.setVisibility(View.GONE);
						// On ok, MyPublishManageActivity's needRefresh flag is raised and this
						// screen closes.
						MyPublishManageActivity.needRefresh = true;
						finish();
					}else {
						String errorStr = resultJson.getString("errorMessage");
						if(errorStr != null){
							JSONArray errorMessage = JSON.parseArray(errorStr);
							if(errorMessage != null && errorMessage.size() > 0){
								// Only the first error's msg is shown, unlike
								// DeleteHouseCauseActivity, which joins all of them.
								String msg = errorMessage.getJSONObject(0).getString("msg");
								// This is the showPromptDialog overload that takes a message, not
								// the no-argument delete confirmation below.
								showPromptDialog(msg);
							}
						}
					}
				} else {
					showPromptDialog(getString(R.string.net_cannot_use));
				}
			}
		}.execute();
	}
	
	/**
	 * The first call builds the dialog; later calls cancel the old one before showing it again.
	 * The OK listener is reset each time: it starts the delete request and closes the dialog, and
	 * a default cancel button is shown.
	 */
	public void showPromptDialog() {
		if (mPromptDialog == null) {
			mPromptDialog = new MyDialog(this, "友情提示", "是否删除此房源");
		}else {
			mPromptDialog.cancel();
		}
		mPromptDialog.show();
		mPromptDialog.setOkBtnOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteHouseOnNet();
				mPromptDialog.dismiss();
			}
		});
		mPromptDialog.showDefaultCancelBtn();
	}
	
	@Override
	public void finish() {
		// Hides the soft keyboard first, on every close path, including a successful delete.
		hideSoftInput();
		super.finish();
	}
}

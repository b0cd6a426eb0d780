/*
 * Shows one of the user's own rental listings and lets them promote, edit, delete it or open its
 * SMS record. initValue derives publishType from the listing's show_status and allow_free; that
 * one field then decides which buttons appear, which listeners initListener attaches, which
 * promotion path a tap takes and which tag every action log carries, so initValue must run before
 * initListener. Promotion either opens the paid screen or calls prop.pkgFreeOpen in a background
 * task. Deletion goes through a confirmation dialog and then prop.delete. Editing opens
 * EditHouseActivity for result 1000, and the returned intent reloads the listing data.
 */
package com.rentafen.android.haozu.activity.publishActivitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rentafen.android.haozu.ActionMap;
import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.SmsRecordActivity;
import com.rentafen.android.haozu.activity.publishingHouse.MyPublishManageActivity;
import com.rentafen.android.haozu.activity.publishingHouse.PayForPopularizeAcitvity;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.util.ActionLogUtil;
import com.rentafen.android.haozu.util.AppCommonUtil;
import com.rentafen.android.haozu.util.DialogBoxUtil;
import com.rentafen.android.haozu.util.HaozuApiUtil;
import com.rentafen.android.haozu.util.HttpUtil;
import com.rentafen.android.haozu.util.ToolUtil;
import com.rentafen.android.haozu.view.MyDialog;

import java.util.HashMap;

public class ToPublishActivity extends PublishBaseActivity {

	// 首次发布，被编辑过，过期
	public static final int FIRST_PUBLISH = 0;
	public static final int SECOND_PUBLISH = 1;
	public static final int OVERDUE = 2;
	private Button deleteBtn;
	private Button reviseBtn;

	private Button publishingBtn;
	private TextView publishingMore;

	private MyDialog mPromptDialog;

	/**
	 * Stays -1 when show_status is neither "3" nor "1"; then no promote listener is set and
	 * onResume, onPause and sendActionLogs log nothing.
	 */
	private int publishType = -1;

	private Button cameraSmsButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void findViewsById() {
		((RentafenApp) this.getApplication()).addPayPathActivity(this);
		super.findViewsById();
		popLayout = (RelativeLayout) findViewById(R.id.select_edit_layout);
		cancleButton = (Button) findViewById(R.id.camera_edit_cancel_button);
		deleteBtn = (Button) findViewById(R.id.camera_delete_button);
		reviseBtn = (Button) findViewById(R.id.revise_button);
		publishingMore = (TextView) findViewById(R.id.publishing_more);
		// The "more" link is shown for every listing state, so delete and cancel are always
		// reachable through the pop layout.
		publishingMore.setVisibility(View.VISIBLE);
		publishingBtn = (Button) findViewById(R.id.publishing_pay_btn);
		cameraSmsButton = (Button) findViewById(R.id.camera_sms_button);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Opens a view-time event tagged by listing state; onPause closes it with the matching
		// tag.
		if (publishType == FIRST_PUBLISH) {
			ActionLogUtil.setActionEvent_ot_sta(ActionMap.UA_MYPROP_DETAIL_ONVIEW, "fbwt");
		} else if (publishType == SECOND_PUBLISH) {
			ActionLogUtil.setActionEvent_ot_sta(ActionMap.UA_MYPROP_DETAIL_ONVIEW, "xtxx");
		} else if (publishType == OVERDUE) {
			ActionLogUtil.setActionEvent_ot_sta(ActionMap.UA_MYPROP_DETAIL_ONVIEW, "ydqy");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (publishType == FIRST_PUBLISH) {
			ActionLogUtil.setActionEvent_dt_sta(ActionMap.UA_MYPROP_DETAIL_OFFVIEW, "fbwt");
		} else if (publishType == SECOND_PUBLISH) {
			ActionLogUtil.setActionEvent_dt_sta(ActionMap.UA_MYPROP_DETAIL_OFFVIEW, "xtxx");
		} else if (publishType == OVERDUE) {
			ActionLogUtil.setActionEvent_dt_sta(ActionMap.UA_MYPROP_DETAIL_OFFVIEW, "ydqy");
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// This runs after super, so publishType still holds the listing state for the log tag.
		sendActionLogs(ActionMap.UA_MYPROP_DETAIL_RETURN);
	}

	@Override
	public void initValue() {
		super.initValue();
		// Both status fields are compared by calling equals on the returned value, so they must be
		// non-null. For example, show_status "1" with allow_free "0" gives FIRST_PUBLISH, "1" with
		// any other allow_free gives SECOND_PUBLISH, and "3" gives OVERDUE whatever allow_free
		// holds.
		if (mPublishData.getShow_status().equals("3")) {
			publishType = OVERDUE;
		} else if (mPublishData.getShow_status().equals("1")) {
			if (mPublishData.getAllow_free().equals("0")) {
				publishType = FIRST_PUBLISH;
			} else {
				publishType = SECOND_PUBLISH;
			}
		}
		// For OVERDUE the promote and revise buttons keep whatever visibility the layout gives
		// them; only the two active states force them visible and set the label.
		if (publishType == FIRST_PUBLISH) {
			publishingBtn.setVisibility(View.VISIBLE);
			publishingBtn.setText("付费推广");
			reviseBtn.setVisibility(View.VISIBLE);
		} else if (publishType == SECOND_PUBLISH) {
			publishingBtn.setVisibility(View.VISIBLE);
			publishingBtn.setText("免费推广");
			reviseBtn.setVisibility(View.VISIBLE);
		}

		// The SMS record button is made visible only for SECOND_PUBLISH or OVERDUE listings whose
		// mobilepub is 0.
		if ((publishType == SECOND_PUBLISH || publishType == OVERDUE)
				&& mPublishData.getMobilepub() == 0) {
			// 手机图片发布的房源
			cameraSmsButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void initListener() {
		super.initListener();
		// 手机拍摄的图片发布
		if (mPublishData.getMobilepub() == 0) {
			cameraSmsButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					picSelectViewHide();
					sendActionLogs(ActionMap.UA_MYPROP_DETAIL_SMS_RECORD);
					Intent intent = new Intent(ToPublishActivity.this,
							SmsRecordActivity.class);
					intent.putExtra("propid", mPublishData.getPropid());
					intent.putExtra("housetype", mPublishData.getHousetype());
					startActivity(intent);
				}
			});
		}

		// publishType is read here, so it must already be set by initValue; otherwise the promote button
		// gets no listener.
		if (publishType == FIRST_PUBLISH || publishType == SECOND_PUBLISH) {
			publishingBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					picSelectViewHide();
					// The paid or free path is chosen when the button is tapped, using the current
					// publishType.
					if (publishType == FIRST_PUBLISH) {
						sendActionLogs(ActionMap.UA_MYPROP_DETAIL_PROMOTE);
						Intent intent = new Intent(ToPublishActivity.this,
								PayForPopularizeAcitvity.class);
						intent.putExtra("propid", mPublishData.getPropid());
						intent.putExtra("cityid", mPublishData.getCityid());
						intent.putExtra("type", mPublishData.getHousetype());
						intent.putExtra("propTitle", mPublishData.getTitle());
						startActivity(intent);
					} else {
						sendActionLogs(ActionMap.UA_MYPROP_DETAIL_FREE_PROMOTE);
						publishFree();
					}
				}
			});
		}

		publishingMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendActionLogs(ActionMap.UA_MYPROP_DETAIL_MANAGE);
				picSelectViewShow();
			}
		});

		deleteBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendActionLogs(ActionMap.UA_MYPROP_DETAIL_DELETE);
				picSelectViewHide();
				showPromptDialog();
			}
		});

		if (cancleButton != null) {
			cancleButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					sendActionLogs(ActionMap.UA_MYPROP_DETAIL_CANCEL);
					picSelectViewHide();
				}
			});
		}

		reviseBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				picSelectViewHide();
				sendActionLogs(ActionMap.UA_MYPROP_DETAIL_ALTER);
				Intent intent = new Intent(ToPublishActivity.this,
						EditHouseActivity.class);
				// The edit screen receives the raw listing JSON plus the current publishType and
				// this class's name.
				intent.putExtra("property", jsonPublishData);
				intent.putExtra("publishType", publishType);
				intent.putExtra("fromActivity", ToPublishActivity.class.getName());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Request code 1000 is the one onActivityResult matches to reload the listing.
				startActivityForResult(intent, 1000);
			}
		});
	}

	@Override
	public void initPublishData() {
		// Data comes from the intent that started the screen; onActivityResult reuses the same
		// loader with the edit screen's result intent.
		Intent intent = getIntent();
		initPublishData(intent);
	}

	// 免费推广求租房源
	private void publishFree() {
		// Sends the free promotion request off the UI thread and reports the outcome in a dialog.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected String doInBackground(Void... params) {
				String url = HaozuApiUtil.getHaozuApiHostNew()
						+ "prop.pkgFreeOpen";
				HashMap<String, String> apiParams = new HashMap<String, String>();
				apiParams.put(
						"token",
						ModelManager.getUserStatesModel().getUserState(
								"USER_STATE_TOKEN"));
				apiParams.put(
						"userid",
						ModelManager.getUserStatesModel().getUserState(
								"USER_STATE_UID"));
				// The request carries the stored session token and user id along with the listing
				// id.
				apiParams.put("propid", mPublishData.getPropid());

				try {
					// A network or parse exception returns null; a response whose status is not
					// "ok" returns "" unless the task was cancelled, in which case it returns
					// null.
					String result = HttpUtil.getMethodUseSign(url, apiParams);
					ToolUtil.log("免费推广房源result" + result);
					JSONObject resultJson = JSONObject.parseObject(result);
					String status = resultJson.getString("status");
					if (status != null && status.equals("ok")) {
						return "ok";
					}

				} catch (Exception e) {
					return null;
				}
				if (!isCancelled()) {
					return "";
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// The isFinishing check skips all dialogs and navigation once the activity is
				// closing.
				if (ToPublishActivity.this != null
						&& !ToPublishActivity.this.isFinishing()) {
					// Both "" and null show the failure dialog, so the user cannot tell a server
					// refusal from a network error.
					if ("ok".equals(result)) {
						DialogBoxUtil.showDialog("刷新成功！");
						// On success the manage list is flagged for refresh through its static
						// field, the free listing model is updated for this propid, and the screen
						// closes.
						MyPublishManageActivity.needRefresh = true;
						ModelManager.getFreeHousePropertyListModel().updateFreeHousePropertyList(
								mPublishData.getPropid());
						finish();
					} else {
						DialogBoxUtil.showDialog("刷新失败！");
					}
				}
			}

		}.execute();
	}

	// 删除房源
	public void deleteHouseOnNet() {
		// Network availability is checked before any task starts; without it only a dialog is
		// shown.
		if (!AppCommonUtil.isNetworkAvailable(this)) {
			DialogBoxUtil.showDialog("网络不给力");
		} else {
			new AsyncTask<Void, Void, String>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// The progress bar is shown here and hidden again in onPostExecute on every
					// path that reaches the UI.
					mProgressBar.setVisibility(View.VISIBLE);
				}

				@Override
				protected String doInBackground(Void... params) {
					String url = HaozuApiUtil.getHaozuApiHostNew()
							+ "prop.delete";
					String result = null;
					HashMap<String, String> apiParams = new HashMap<String, String>();
					apiParams.put(
							"token",
							ModelManager.getUserStatesModel().getUserState(
									"USER_STATE_TOKEN"));
					apiParams.put("cityid", mPublishData.getCityid());
					apiParams.put("type", "5");
					apiParams.put("propid", mPublishData.getPropid());
					apiParams.put(
							"userid",
							ModelManager.getUserStatesModel().getUserState(
									"USER_STATE_UID"));
					apiParams.put("os", "android");

					// Exceptions are printed and leave result null, which onPostExecute reports as
					// a network failure.
					try {
						result = HttpUtil.getMethodUseSign(url, apiParams);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					if (ToPublishActivity.this != null
							&& !ToPublishActivity.this.isFinishing()) {
						mProgressBar.setVisibility(View.GONE);
						// A null result (network error) is told to the user.
						if (result != null) {
							JSONObject resultJson = JSONObject.parseObject(result);
							String status = resultJson.getString("status");
							// A status of "ok" flags the manage list for refresh and closes this
							// screen.
							if (status != null && status.equals("ok")) {
								mProgressBar.setVisibility(View.GONE);
								MyPublishManageActivity.needRefresh = true;
								finish();
							} else {
								// errorMessage is read as a string and parsed as a JSON array;
								// only the first entry's msg is shown. If the field is missing or
								// the array is empty, no dialog appears and only the progress bar
								// is hidden.
								String errorStr = resultJson
										.getString("errorMessage");
								if (errorStr != null) {
									JSONArray errorMessage = JSON
											.parseArray(errorStr);
									if (errorMessage != null
											&& errorMessage.size() > 0) {
										String msg = errorMessage.getJSONObject(0)
												.getString("msg");
										showPromptDialog(msg);
									}
								}
							}
						} else {
							showPromptDialog(getString(R.string.net_cannot_use));
						}
					}
				}
			}.execute();
		}
	}

	/**
	 * Builds the confirmation dialog once and reuses it. A reused dialog is cancelled first and
	 * then shown again.
	 */
	public void showPromptDialog() {
		if (mPromptDialog == null) {
			mPromptDialog = new MyDialog(ToPublishActivity.this, "友情提示",
					"是否删除此房源");
		} else {
			mPromptDialog.cancel();
		}

		mPromptDialog.show();
		// The OK listener is set again on every call, and it starts deletion before dismissing the
		// dialog.
		mPromptDialog.setOkBtnOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteHouseOnNet();
				mPromptDialog.dismiss();
			}
		});
		mPromptDialog.showDefaultCancelBtn();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from request 1000 reloads the listing; any other result leaves the
		// current data as it is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1000:
				initPublishData(data);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Attaches the state tag to a one-off action event, so each tap is logged under the listing
	 * state that was current at that moment.
	 */
	private void sendActionLogs(int actionId) {
		if (publishType == FIRST_PUBLISH) {
			ActionLogUtil.setActionEvent_sta(actionId, "fbwt");
		} else if (publishType == SECOND_PUBLISH) {
			ActionLogUtil.setActionEvent_sta(actionId, "xtxx");
		} else if (publishType == OVERDUE) {
			ActionLogUtil.setActionEvent_sta(actionId, "ydqy");
		}
	}
}

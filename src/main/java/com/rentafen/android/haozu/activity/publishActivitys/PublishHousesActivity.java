/*
 * Form for publishing a new listing, whose draft survives between visits in SharedPreferences
 * under "publishHouseData", with the city id kept under "publishHouseCityid". initPublishData
 * loads the draft, savePublishData writes it on back press and in onSaveInstanceState, and
 * clearPublishData empties it after a successful publish. The publish button first validates with
 * getErrorMessage and then calls submitFilterInfoFromNet. That method uploads each local image to
 * the image server and posts the whole listing to prop.submit. On success it opens
 * PayForPopularizeAcitvity with the new propid. The images list in mPublishData is refilled both
 * on the UI thread and in the background task, and both places synchronise on the activity.
 */
package com.rentafen.android.haozu.activity.publishActivitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.rentafen.android.haozu.ActionMap;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.publishingHouse.CommunitySearchActivity;
import com.rentafen.android.haozu.activity.publishingHouse.HousePrivacyAcitvity;
import com.rentafen.android.haozu.activity.publishingHouse.MyPublishManageActivity;
import com.rentafen.android.haozu.activity.publishingHouse.PayForPopularizeAcitvity;
import com.rentafen.android.haozu.activity.publishingHouse.PublishSelectCityActivity;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.ImageHost;
import com.rentafen.android.haozu.model.entity.PublishData;
import com.rentafen.android.haozu.util.ActionLogUtil;
import com.rentafen.android.haozu.util.ApiUtilDFS;
import com.rentafen.android.haozu.util.AppCommonUtil;
import com.rentafen.android.haozu.util.DialogBoxUtil;
import com.rentafen.android.haozu.util.HaozuApiUtil;
import com.rentafen.android.haozu.util.HttpUtil;
import com.rentafen.android.haozu.util.HttpUtil4DFS;
import com.rentafen.android.haozu.util.SharedPreferencesUtil;
import com.rentafen.android.haozu.util.ToolUtil;
import com.rentafen.android.haozu.view.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PublishHousesActivity extends PublishBaseActivity {

	private Button publishingBtn;
	
	public MyDialog myOkDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// isEditType is set before super.onCreate so that its value is already in place while the
		// base class runs its setup.
		isEditType = true;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewsById() {
		super.findViewsById();
		// 仅适用于该Activity
		popLayout = (RelativeLayout) findViewById(R.id.select_image_layout);
		// The inherited cancel-button field is bound to this screen's photo menu, and its listener
		// is attached only when the lookup finds the view.
		cancleButton = (Button) findViewById(R.id.camera_cancle_button);
		publishingBtn = (Button) findViewById(R.id.publishing_btn);
		publishingBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void initValue() {
		super.initValue();
		// Making these four fields focusable in touch mode lets a tap focus them for typing.
		rentEdit.setFocusableInTouchMode(true);
		areaEdit.setFocusableInTouchMode(true);
		lessorEdit.setFocusableInTouchMode(true);
		phoneEdit.setFocusableInTouchMode(true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ActionLogUtil.setActionEvent_ot(ActionMap.UA_PUBLISH_ONVIEW);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ActionLogUtil.setActionEvent_dt(ActionMap.UA_PUBLISH_OFFVIEW);
	}

	@Override
	public void initPublishData() {
		SharedPreferencesUtil mSharedPreferencesUtil = new SharedPreferencesUtil();
		// The stored draft is an empty string right after clearPublishData.
		String jsonPublishData = mSharedPreferencesUtil.getString("publishHouseData");
		
		try {
			mPublishData = JSON.parseObject(jsonPublishData,
					PublishData.class);
		} catch (Exception e) {
			mPublishData = new PublishData();
		}
		// fastjson returns null for empty input, so a blank draft also ends with a fresh
		// PublishData.
		if (mPublishData == null) mPublishData = new PublishData();
		if(mPublishData.getImages() != null && getIntentArrayListImageHost(mPublishData.getImages()).size()>0) {
			dataList.clear();
			dataList.addAll(mPublishData.getImages());
			gridImageAdapter.notifyDataSetChanged();
			cameraButton.setVisibility(View.GONE);
		}
	}
	
	public void savePublishData() {
		// The current text of the four edit fields is copied into the model; appending "" turns
		// each Editable into a String.
		mPublishData.setSquare(areaEdit.getText() + "");
		mPublishData.setPricenum(rentEdit.getText() + "");
		mPublishData.setSurname(lessorEdit.getText() + "");
		mPublishData.setMobile(phoneEdit.getText() + "");
		
		SharedPreferencesUtil mSharedPreferencesUtil = new SharedPreferencesUtil();
		String pJson;
		// This lock on the activity is the same monitor the background submit task holds while it
		// rebuilds the images list, so serialising and replacing that list never overlap.
		synchronized (this) {
			mPublishData.getImages().clear();
			mPublishData.getImages().addAll(dataList);
			// The true argument asks fastjson to produce formatted JSON.
			pJson = JSON.toJSONString(mPublishData,true);
		}
		mSharedPreferencesUtil.saveString("publishHouseData", pJson);
		// The city id is also stored on its own, next to the full draft.
		mSharedPreferencesUtil.saveString("publishHouseCityid", mPublishData.getCityid());
	}
	
	public void clearPublishData() {
		// Both the in-memory model and the two stored keys are reset, so the next visit starts
		// from a blank form.
		mPublishData = new PublishData();
		SharedPreferencesUtil mSharedPreferencesUtil = new SharedPreferencesUtil();
		mSharedPreferencesUtil.saveString("publishHouseData", "");
		mSharedPreferencesUtil.saveString("publishHouseCityid", "");
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The draft is saved after the superclass has handled the back press, so leaving the form
		// keeps what was typed.
		savePublishData();
		ActionLogUtil.setActionEvent(ActionMap.UA_PUBLISH_RETURN);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mPublishData.setSquare(areaEdit.getText() + "");
		mPublishData.setPricenum(rentEdit.getText() + "");
		mPublishData.setSurname(lessorEdit.getText() + "");
		mPublishData.setMobile(phoneEdit.getText() + "");
		
		// The pending camera output path is kept in the bundle, next to the draft that
		// savePublishData persists.
		outState.putString("takePicPath", takePicPath);
		savePublishData();
	}
	
	@Override
	public void initListener() {
		super.initListener();
		
		rentEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN is logged, and returning false lets the EditText handle the
				// touch as usual.
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					ActionLogUtil.setActionEvent(ActionMap.UA_PUBLISH_FILL_RENT);
				}
				return false;
			}
		});
		
		if(cancleButton!=null){
			cancleButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ActionLogUtil.setActionEvent(ActionMap.UA_PUBLISH_TAKEPHOTO_CANCEL);
					picSelectViewHide();
				}
			});
		}
		
		findViewById(R.id.city_choose).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loseFocus();
				ActionLogUtil.setActionEvent(ActionMap.UA_PUBLISH_SECLECT_CITY);
				Intent intent = new Intent(PublishHousesActivity.this,
						PublishSelectCityActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PublishHousesActivity.this.startActivityForResult(intent, CHOOSECITY);
			}
		});

		findViewById(R.id.village_choose).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						loseFocus();
						ActionLogUtil.setActionEvent(ActionMap.UA_PUBLISH_SECLECT_COMM);
						// Community search needs a city: it opens with the current city id only
						// when the city label has text, and otherwise the user is asked to choose
						// a city first.
						if (chooseCityTextView != null && !chooseCityTextView.getText().equals(""))
						{
							ToolUtil.log("选择小区选择小区选择小区选择小区选择小区");
							Intent intent = new Intent(
									PublishHousesActivity.this,
									CommunitySearchActivity.class);
							intent.putExtra("cityid", mPublishData.getCityid());
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							PublishHousesActivity.this.startActivityForResult(
									intent, CHOOSECOMMUNITY);
						}else{
							showPromptDialog("请先选择城市");
						}
					}
				});

		publishingBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActionLogUtil.setActionEvent(ActionMap.UA_PUBLISH_IMMEDIATE_PUBLISH);
				hideSoftInput();
				// An empty string from getErrorMessage means the form passed validation; any other
				// text is shown in the OK dialog and nothing is sent.
				String message = getErrorMessage();
				if (!message.equals("")) {
					showOkDialog(message);
				} else {
					submitFilterInfoFromNet();
				}
			}
		});

		findViewById(R.id.publishing_privacy_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loseFocus();
						ActionLogUtil.setActionEvent(ActionMap.UA_PUBLISH_SECLECT_PRIVATE);
						Intent intent = new Intent(PublishHousesActivity.this, HousePrivacyAcitvity.class);
						// The current mobilepub value is passed so that the privacy screen can
						// start from it.
						intent.putExtra("mobilepub",mPublishData.getMobilepub());
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						PublishHousesActivity.this.startActivityForResult(intent, PrivacyResult);
					}
				});
	}
	
	public void showOkDialog(String message) {
		// The dialog is created on first use and reused afterwards, with only its message swapped;
		// the OK button's text and visibility are set on every call.
		if(myOkDialog == null) {
			myOkDialog = new MyDialog(this,"提示",message);
			myOkDialog.show();
		} else {
			myOkDialog.show();
			myOkDialog.setMessage(message);
		}
		myOkDialog.setOkBtnText("确定");
		myOkDialog.showDefaultOkBtn();
	}

	public void submitFilterInfoFromNet() {

		// When no network is available, no progress dialog is shown and nothing is uploaded.
		if (!AppCommonUtil.isNetworkAvailable(PublishHousesActivity.this)) {
			DialogBoxUtil.showDialog("网络不给力");
		} else {
			// The indeterminate progress dialog stays up until onPostExecute dismisses it.
			final ProgressDialog p_dialog = ProgressDialog.show(
					PublishHousesActivity.this, "请等待", "正在加载...", true);
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {

					final List<ImageHost> uploadImages = new ArrayList<ImageHost>(); // 要上传的图
					String result = null;
					// 图片上传到图片服务器上
					try {
						for (ImageHost imageHost : getIntentArrayListImageHost(dataList)) {
							
							// A URL containing "http" marks an image that is already remote, and
							// it is kept as it is; any other URL is treated as a local file path
							// and uploaded.
							if(imageHost.getUrl()!=null&&imageHost.getUrl().contains("http")) {
								uploadImages.add(imageHost);
							} else {
								 
								String filePath = imageHost.getUrl();
								HashMap<String, String> postParams = new HashMap<String, String>();
								postParams.put("file", filePath);
								String response = HttpUtil4DFS
										.executeFilePost(
												ApiUtilDFS.getApiHost(),
												postParams);
								// The upload response carries an "image" object, whose id becomes
								// dfs_image and whose host becomes host_id; update_time is set to
								// the current millisecond time.
								JSONObject responseJson = new JSONObject(
										response);
								String id = responseJson.getJSONObject("image")
										.getString("id");
								
								String host = responseJson.getJSONObject("image")
										.getString("host");
								
								imageHost.setHost_id(host);
								imageHost.setUpdate_time(System.currentTimeMillis() + "");
								
								imageHost.setDfs_image(id);
								ToolUtil.log("id" + id);
								uploadImages.add(imageHost);
							}
							
						}
					} catch (Exception e) {
						// A failure on any single image aborts the whole publish: the task returns
						// null, and onPostExecute shows the "request failed" dialog.
						ToolUtil.log("上传图片异常：" + e.getMessage());
						return result;
					}

					String url = HaozuApiUtil.getHaozuApiHostNew()
							+ "prop.submit";
					HashMap<String, String> apiParams = new HashMap<String, String>();
					apiParams.put(
							"token",
							ModelManager.getUserStatesModel().getUserState(
									"USER_STATE_TOKEN"));
					// The model's images are replaced with the uploaded list, and the "data"
					// payload is built while the lock is held.
					synchronized (PublishHousesActivity.this) {
						mPublishData.getImages().clear();
						mPublishData.getImages().addAll(uploadImages);
						apiParams.put("data", getUploadString());
					}
					apiParams.put("userid", ModelManager.getUserStatesModel()
							.getUserState("USER_STATE_UID"));
					apiParams.put("os", "android");

					try {
						// Unlike the management screen's delete, this uses a signed POST; any
						// exception leaves result null.
						result = HttpUtil.postMethodUseSign(url, apiParams);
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
							 
							com.alibaba.fastjson.JSONObject resultJson = com.alibaba.fastjson.JSONObject.parseObject(result);
							String status = resultJson.getString("status");
							if (status != null) {
								if (status.equals("ok")) {
									// On success the new propid, title, city and housetype go to
									// the payment screen. The draft is then cleared, the manage
									// list is flagged for refresh, and this form closes.
									String propid = resultJson.getString("propid");
									DialogBoxUtil.showDialog("发布成功");
									Intent intent = new Intent(PublishHousesActivity.this,PayForPopularizeAcitvity.class);
									intent.putExtra("propid", propid);
									intent.putExtra("propTitle", mPublishData.getTitle());
									intent.putExtra("cityid", mPublishData.getCityid());
									intent.putExtra("type", mPublishData.getHousetype());
									intent.putExtra("fromActivity", PublishHousesActivity.class.getName());
									startActivity(intent);
									
									clearPublishData();
									
									MyPublishManageActivity.needRefresh = true;
									
									finish();

								} else if (status.equals("error")) {
									// Every "msg" is joined with newlines, so two entries "A" and
									// "B" display as "A\nB". An empty array shows nothing, and any
									// status other than "ok" or "error" is ignored.
									String errorStr = resultJson.getString("errorMessage");
									JSONArray errorMessage = JSON.parseArray(errorStr);
									if(errorMessage.size()>0){
										
										String msg = "";
										for(int i = 0; i < errorMessage.size();i++) {
											if(i==errorMessage.size() - 1) {
												msg += errorMessage.getJSONObject(i).getString("msg");
											} else {
												msg += errorMessage.getJSONObject(i).getString("msg") + "\n";
											}
										}
										
										showOkDialog(msg);
									}
								}

							}
							 
						} catch (Exception e) {
							// Any exception while reading the response, including a missing
							// errorMessage, shows the "parse failed" dialog.
							showOkDialog("解析失败");
						}
					}
				}
			}.execute();
		}
	}
}

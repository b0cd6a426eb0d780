/*
 * Lets the user edit an existing listing and save it. The listing arrives as JSON in the property
 * extra and fills mPublishData and the image grid. Which rows can be tapped depends on its
 * show_status and allow_free values, and on whether ToPublishActivity launched the screen. Saving
 * uploads each image that has no http URL, then posts the listing to the prop.submit API. On ok
 * the edited listing is written back as JSON into the property extra of a RESULT_OK result and the
 * screen closes; errors appear in a reusable OK dialog.
 */
package com.rentafen.android.haozu.activity.publishActivitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.rentafen.android.haozu.ActionMap;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.publishingHouse.CommunitySearchActivity;
import com.rentafen.android.haozu.activity.publishingHouse.HousePrivacyAcitvity;
import com.rentafen.android.haozu.activity.publishingHouse.MyPublishManageActivity;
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
import com.rentafen.android.haozu.util.ToolUtil;
import com.rentafen.android.haozu.view.MyDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class EditHouseActivity extends PublishBaseActivity {
	private TextView publishingMore;

	/**
	 * Created on the first showOkDialog call and reused afterwards.
	 */
	public MyDialog myOkDialog;
	
	/**
	 * Stays -1 unless ToPublishActivity launched the screen with a publishType extra.
	 */
	private int publishType = -1;// ToPublishActivity启动有值

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void findViewsById() {
		super.findViewsById();
		popLayout = (RelativeLayout) findViewById(R.id.select_image_layout);
		cancleButton = (Button)findViewById(R.id.camera_cancle_button);
		publishingMore = (TextView)findViewById(R.id.publishing_more);
		publishingMore.setText("保存");
		publishingMore.setVisibility(View.VISIBLE);
	}
	
	public void initValue(){
		super.initValue();
		// Compared with ToPublishActivity's full class name to tell whether that screen launched
		// this one.
		if (_fromActivity.equals(ToPublishActivity.class.getName())) {//ToPublishActivity启动
			Intent intent = getIntent();
			if (intent.hasExtra("publishType")) {
				publishType = intent.getIntExtra("publishType", -1);
			}
			// The rent field only becomes touch-focusable when publishType is not SECOND_PUBLISH.
			if (publishType != ToPublishActivity.SECOND_PUBLISH) {
				rentEdit.setFocusableInTouchMode(true);
			}
		}
		
		// Called in every case, after any launch-specific rent setup.
		go2EditMode();
	}

	public void initListener(){
		super.initListener();
		// Uses the same test as initValue, so the touch logger is only attached when the rent
		// field was made focusable. It depends on initValue having already set publishType;
		// otherwise publishType is still -1.
		if (_fromActivity.equals(ToPublishActivity.class.getName()) && publishType != ToPublishActivity.SECOND_PUBLISH) {//ToPublishActivity启动
			rentEdit.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Logs only the press that first enters an unfocused rent field; returning
					// false lets the field handle the touch and take focus as usual.
					if(event.getAction()==MotionEvent.ACTION_DOWN && !rentEdit.isFocused()){
						ActionLogUtil.setActionEvent(ActionMap.UA_PUBLISH_FILL_RENT);
					}
					return false;
				}
			});
		}
		
		if (cancleButton != null) {
			cancleButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					picSelectViewHide();
				}
			});
		}
		
		// The community picker is only tappable when show_status is 1 and allow_free is not 1;
		// otherwise this row gets no listener here.
		if (mPublishData.getShow_status().equals("1") && !mPublishData.getAllow_free().equals("1")) {
			findViewById(R.id.village_choose).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					loseFocus();
					ActionLogUtil.setActionEvent(ActionMap.UA_PUBLISH_SECLECT_COMM);
					// A city must already be shown before community search opens; otherwise the
					// user is asked to pick one.
					if (chooseCityTextView != null
							&& !chooseCityTextView.getText().equals("")) {
						Intent intent = new Intent(EditHouseActivity.this,
								CommunitySearchActivity.class);
						intent.putExtra("cityid", mPublishData.getCityid());
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(intent, CHOOSECOMMUNITY);
					} else {
						showPromptDialog("请先选择城市");
					}
				}
			});
		}

		publishingMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitFilterInfoFromNet();
			}
		});
		
		// The privacy row only responds when allow_free is not 1 and show_status is not 2.
		if (!mPublishData.getAllow_free().equals("1") && !mPublishData.getShow_status().equals("2")) {
			findViewById(R.id.publishing_privacy_layout).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loseFocus();
							ActionLogUtil.setActionEvent(ActionMap.UA_PUBLISH_SECLECT_PRIVATE);
							Intent intent = new Intent(EditHouseActivity.this,
									HousePrivacyAcitvity.class);
							// Passes the current mobilepub value; the request code is
							// PrivacyResult.
							intent.putExtra("mobilepub", mPublishData.getMobilepub());
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivityForResult(intent, PrivacyResult);
						}
					});
		}
	}
	
	public void initPublishData() {
		Intent intent = getIntent();
		if (intent.hasExtra("property")) {
			// Without the extra, jsonPublishData keeps its earlier value; a parse failure falls
			// back to an empty PublishData.
			jsonPublishData = intent.getStringExtra("property");
		}
		try {
			mPublishData = JSON.parseObject(jsonPublishData,
					PublishData.class);
			if (mPublishData.getImages() != null) {
				if (getIntentArrayListImageHost(mPublishData.getImages())
						.size() > 0) {
					dataList.clear();
					dataList.addAll(mPublishData.getImages());
					// An add tile named camera_default follows the images while there is room. For
					// example, 3 images with room for more give 4 tiles, and a full grid gets no
					// add tile.
					if (dataList.size() < maxSize) {
						dataList.add(new ImageHost("camera_default"));//加号图标
					}
					gridImageAdapter.notifyDataSetChanged();
					cameraButton.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			mPublishData = new PublishData();
		}
	}

	public void savePublishData() {
		// Copies the edited text fields and the grid's images into mPublishData. It then
		// reserializes the listing, pretty-printed, into jsonPublishData, which the ok branch
		// returns to the caller.
		mPublishData.setSquare("" + areaEdit.getText());
		mPublishData.setPricenum("" + rentEdit.getText());
		mPublishData.setSurname("" + lessorEdit.getText());
		mPublishData.setMobile("" + phoneEdit.getText());
		mPublishData
				.setImages(getIntentArrayListImageHost(dataList));
		jsonPublishData = JSON.toJSONString(mPublishData, true);
	}

	/**
	 * 上传本地图片并提交房源信息
	 */
	public void submitFilterInfoFromNet() {
		//没网时
		if (!AppCommonUtil.isNetworkAvailable(this)) {
			DialogBoxUtil.showDialog("网络不给力");
		} else {
			final ProgressDialog p_dialog = ProgressDialog.show(this, "请等待",
					"正在加载...", true);
			//请求网络
			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {
					String result = null;
					// The image list is rebuilt from the grid on the background thread. Entries
					// whose URL contains http are kept as they are; the rest are taken as local
					// file paths and uploaded.
					mPublishData.getImages().clear();
					try {
						for (ImageHost imageHost : getIntentArrayListImageHost(dataList)) {
							if (imageHost.getUrl() != null
									&& imageHost.getUrl().contains("http")) {
								mPublishData.getImages().add(imageHost);
							} else {
								String filePath = imageHost.getUrl();
								HashMap<String, String> postParams = new HashMap<String, String>();
								postParams.put("file", filePath);
								String response = HttpUtil4DFS
										.executeFilePost(
												ApiUtilDFS.getApiHost(),
												postParams);
								// The upload reply must carry an image object with id and host;
								// the org.json JSONObject used here throws if either is missing.
								JSONObject responseJson = new JSONObject(response);
								String id = responseJson.getJSONObject("image")
										.getString("id");
								String host = responseJson.getJSONObject("image")
										.getString("host");
								// The host, the upload time in milliseconds and the image id are
								// stored on the entry before it is added back.
								imageHost.setHost_id(host);
								imageHost.setUpdate_time(System
										.currentTimeMillis() + "");
								imageHost.setDfs_image(id);
								ToolUtil.log("id" + id);
								mPublishData.getImages().add(imageHost);
							}
						}
					} catch (Exception e) {
						// Any upload failure abandons the whole save: result is still null, so
						// onPostExecute shows 请求失败 and prop.submit is never called.
						ToolUtil.log("上传图片异常：" + e.getMessage());
						return result;
					}

					String url = HaozuApiUtil.getHaozuApiHostNew()+"prop.submit";//接口
					HashMap<String, String> apiParams = new HashMap<String, String>();
					apiParams.put("token",ModelManager.getUserStatesModel().getUserState("USER_STATE_TOKEN"));
					// Built only after every local image has been uploaded.
					apiParams.put("data", getUploadString());
					apiParams.put("propid", mPublishData.getPropid());
					apiParams.put("userid",ModelManager.getUserStatesModel().getUserState("USER_STATE_UID"));
					apiParams.put("os", "android");
					try {
						// A failed post leaves result null, which is shown as 请求失败.
						result = HttpUtil.postMethodUseSign(url,apiParams);
					} catch (Exception e) {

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
							// The fully qualified fastjson JSONObject is needed because the
							// org.json class holds the short name in this file.
							com.alibaba.fastjson.JSONObject resultJson = com.alibaba.fastjson.JSONObject
									.parseObject(result);
							String status = resultJson.getString("status");
							if(status != null){
								if(status.equals("ok")){
									DialogBoxUtil.showDialog("编辑成功");
									Intent intent = getIntent();
									// Refreshes jsonPublishData from the current fields before it
									// is put into the result intent.
									savePublishData();
									intent.putExtra("property", jsonPublishData);
									setResult(Activity.RESULT_OK,intent);
									MyPublishManageActivity.needRefresh = true;
									finish();
								}else if(status.equals("error")){
									String errorStr = resultJson.getString("errorMessage");
									JSONArray errorMessage = JSON.parseArray(errorStr);
									if(errorMessage.size() > 0){
										String msg = "";
										// Each msg gets a trailing newline and the last one is
										// then cut, so messages A and B show as A, newline, B.
										for (int i = 0; i < errorMessage.size(); i++) {
											msg += errorMessage.getJSONObject(i).getString("msg")+"\n";
										}
										if(msg.endsWith("\n")){
											msg = msg.substring(0, msg.length() - 1);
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
	 * On reuse the dialog is shown before its message is replaced; the OK text and button are set
	 * on every call.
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
	
	@Override
	public void finish() {
		// Hides the soft keyboard before every close, including after a successful save.
		hideSoftInput();
		super.finish();
	}
}

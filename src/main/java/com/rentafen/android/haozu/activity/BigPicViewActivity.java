/*
 * Full-screen gallery of photo paths passed in the launching intent, with a "current/total" title
 * that follows the selected picture. When opened from the publish screen it also offers a delete
 * button. After a confirm dialog, deletion removes the path from the list and the file from disk.
 * Back returns the current, possibly shortened, list with RESULT_OK and finishes. onPause stores
 * the selected position in the static lastIndex.
 */
package com.rentafen.android.haozu.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.rentafen.android.haozu.ActionMap;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.publishActivitys.PublishBaseActivity;
import com.rentafen.android.haozu.override.BaseActivity;
import com.rentafen.android.haozu.util.ActionLogUtil;
import com.rentafen.android.haozu.util.ImageManager2;
import com.rentafen.android.haozu.util.PicUtil;
import com.rentafen.android.haozu.view.BigPicGallery;
import com.rentafen.android.haozu.view.MyDialog;
import com.rentafen.android.haozu.view.adapter.BigPicGalleryAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 大图查看
 */
public class BigPicViewActivity extends BaseActivity {

	private BigPicGalleryAdapter myGalleryImageAdapterView;
	/**
	 * Static, so it outlives this activity; onPause sets it to the gallery's selected position,
	 * and it stays -1 until the first pause.
	 */
	public static int lastIndex = -1;

	
	private TextView picCountTV;
	private List<String> photoList = new ArrayList<String>();
	private BigPicGallery myGallery;
	private String fromActivity;
	private MyDialog myDialog;

	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bigpic_view);
		PicUtil.initialize();
		
		Bundle bundle = getIntent().getExtras();
		photoList = bundle.getStringArrayList("DetailPics");
		fromActivity = bundle.getString("fromActivity");
		int selectIndex = bundle.getInt("selectIndex");

		picCountTV = (TextView) findViewById(R.id.activity_bigpic_title);
		myGallery = (BigPicGallery) findViewById(R.id.acticity_bigpic_view_MyGallery);
		// The adapter gets the same list instance, so removals here appear after
		// notifyDataSetChanged.
		myGalleryImageAdapterView = new BigPicGalleryAdapter(myGallery,
				this, (ArrayList<String>) photoList);

		myGallery.setAdapter(myGalleryImageAdapterView);
		// An out-of-range index, e.g. 5 with 3 photos, leaves the title unset and the gallery on
		// its default selection.
		if (selectIndex>=0 && photoList !=null && selectIndex < photoList.size()) {
			picCountTV.setText("房源照片 " + (selectIndex + 1) + "/"
					+ photoList.size());
			myGallery.setSelection(selectIndex);
		}

		myGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				picCountTV.setText("房源照片 " + (position + 1) + "/"
						+ photoList.size());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		findViewById(R.id.activity_bigpic_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// Deletion is offered only when the caller passed the publish activity's class name under
		// "fromActivity".
		if (fromActivity != null
				&& fromActivity.equals(PublishBaseActivity.class.getName())) {
			Button deleteButton = (Button) findViewById(R.id.delete_button);
			deleteButton.setVisibility(View.VISIBLE);
			deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ActionLogUtil.setActionEvent(ActionMap.UA_PUBLISH_PICTURE_DETAIL_DELETE);
					// One dialog is reused across taps, and its button listeners are set again
					// each time it is shown.
					if (myDialog == null) {
						myDialog = new MyDialog(BigPicViewActivity.this,
								"温馨提示", "您确认要删除这张图片吗？");
					}
					myDialog.cancel();
					myDialog.show();
					myDialog.showDefaultCancelBtn();
					myDialog.setOkBtnOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ActionLogUtil.setActionEvent(ActionMap.UA_PUBLISH_PICTURE_DETAIL_DELETE_YES);
							// Removes the path at the selected position and deletes its file. With
							// 3 photos, deleting one leaves 2, and the title is rebuilt from the
							// new selection and size.
							if (photoList != null && myGallery.getSelectedItemPosition() < photoList.size()) {
								String deletePath = photoList.remove(myGallery.getSelectedItemPosition());
								File deleteFile = new File(deletePath);
								if (deleteFile.exists()) {
									deleteFile.delete();// 删除原照片
								}
								if (photoList.size() > 0) {
									myGalleryImageAdapterView
											.notifyDataSetChanged();
									picCountTV.setText("房源照片 "
											+ (myGallery
													.getSelectedItemPosition() + 1)
											+ "/" + photoList.size());
								} else {
									// Deleting the last photo closes the screen and returns an
									// empty list.
									onBackPressed();
								}
							}
							myDialog.dismiss();
						}

					});
					myDialog.setCancelBtnOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							myDialog.dismiss();
							ActionLogUtil.setActionEvent(ActionMap.UA_PUBLISH_PICTURE_DETAIL_DELETE_NO);
						}
					});
				}
			});

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		ActionLogUtil.setActionEvent(ActionMap.UA_PUBLISH_PICTURE_DETAIL_RETURN);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The caller receives the list under "dataList", including any deletions.
		bundle.putStringArrayList("dataList", (ArrayList<String>) photoList);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActionLogUtil.setActionEvent_ot(ActionMap.UA_PUBLISH_PICTURE_DETAIL_ONVIEW);
	}
	
	@Override
	protected void onPause() {
		// Saved before super.onPause, while the gallery still holds its selection.
		lastIndex = myGallery.getSelectedItemPosition();
		if (fromActivity != null
				&& fromActivity.equals(PublishBaseActivity.class.getName())) {
			ActionLogUtil.setActionEvent_dt(ActionMap.UA_PUBLISH_PICTURE_DETAIL_OFFVIEW);				
		}
		super.onPause();
		ImageManager2.from().stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myGalleryImageAdapterView != null) {
			myGalleryImageAdapterView = null;
		}
		if (myGallery != null) {
			myGallery = null;
		}
	}

}

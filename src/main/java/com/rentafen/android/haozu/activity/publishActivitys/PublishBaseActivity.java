/*
 * Backs a form for publishing a rental listing, keeping the listing in one PublishData object that
 * the screen fields, the picker activities and the upload string all read and write. onCreate
 * binds the views and lets initPublishData fill the model and image list. It then prepares the
 * photo panel and attaches listeners, and the edit listeners are attached only if isEditType is
 * already true at that point. Each onResume loads the city's filter data when the city id has
 * changed and repaints every field from the model, while onPause copies the typed texts back so
 * the repaint keeps them. Picker results are written into the model in onActivityResult, and
 * photos are copied into app storage by background tasks while dataList, which the grid adapter
 * shares, is updated at once.
 */
package com.rentafen.android.haozu.activity.publishActivitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.rentafen.android.haozu.ActionMap;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.AlbumActivity;
import com.rentafen.android.haozu.activity.BigPicViewActivity;
import com.rentafen.android.haozu.activity.publishingHouse.HouseConfigureAcitvity;
import com.rentafen.android.haozu.activity.publishingHouse.HouseDescribeAcitvity;
import com.rentafen.android.haozu.activity.publishingHouse.HouseFitmentAcitvity;
import com.rentafen.android.haozu.activity.publishingHouse.HouseOrientationsAcitvity;
import com.rentafen.android.haozu.activity.publishingHouse.HouseRentalAcitvity;
import com.rentafen.android.haozu.activity.publishingHouse.HouseTypeAcitvity;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.ImageHost;
import com.rentafen.android.haozu.model.entity.PublishData;
import com.rentafen.android.haozu.override.BaseActivity;
import com.rentafen.android.haozu.util.ActionLogUtil;
import com.rentafen.android.haozu.util.AppCommonUtil;
import com.rentafen.android.haozu.util.DialogBoxUtil;
import com.rentafen.android.haozu.util.ToolUtil;
import com.rentafen.android.haozu.view.MyDialog;
import com.rentafen.android.haozu.view.MyGridView;
import com.rentafen.android.haozu.view.MyWheelDialog;
import com.rentafen.android.haozu.view.MyWheelDialog.onOkBtnLintener;
import com.rentafen.android.haozu.view.adapter.GridImageAdapter;
import com.rentafen.android.haozu.view.animation.ButtomUpAndDownAnimation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Not abstract: hooks such as initPublishData() and go2EditMode() have working bodies here, and
 * the no-argument initPublishData() does nothing unless overridden.
 */
public class PublishBaseActivity extends BaseActivity {
	/**
	 * The listing model that onResumeValue paints and getUploadString serializes;
	 * initPublishData(Intent) and clearData() replace it, so it must be set before the first
	 * onResume dereferences it.
	 */
	public PublishData mPublishData;
	/**
	 * The same list object is given to GridImageAdapter, so it is changed in place with
	 * clear/addAll rather than reassigned, and notifyDataSetChanged must follow each change.
	 * Entries whose URL contains "default" are the add-photo placeholder, which sits after the
	 * real images while fewer than maxSize exist.
	 */
	public ArrayList<ImageHost> dataList = new ArrayList<ImageHost>();
	private MyDialog mPromptDialog;

	public View bgView;
	/**
	 * Request codes for startActivityForResult; they share one switch in onActivityResult with the
	 * 1001–1007 codes below, so every value must stay distinct.
	 */
	public final int PHOTOSELECT = 0;
	public final int BIGPHOTO = 1;
	public final int PHOTOTAKE = 2;
	public final int CHOOSECOMMUNITY = 3;
	public final int CHOOSECITY = 4;

	public ButtomUpAndDownAnimation buttomUpAndDownAnimation;

	public GridImageAdapter gridImageAdapter;

	public EditText areaEdit;
	public TextView houseApartment;
	public TextView houseStorey;
	public EditText rentEdit;
	public TextView describeTextTV;
	public EditText lessorEdit;
	public EditText phoneEdit;

	public TextView chooseVillageTextView;
	public TextView chooseCityTextView;
	public TextView choosePrivacyTextView;

	/**
	 * City id whose filter data was last requested; it starts empty, so the first resume with a
	 * non-empty city triggers a load.
	 */
	public String currentCityid = "";
	/**
	 * Read once, by initListener during onCreate; go2EditMode sets it.
	 */
	public boolean isEditType = false;

	public TextView fitmentTV;
	public TextView orientationsTV;
	public TextView rentalTV;
	public TextView configureTV;

	public TextView typeTV;
	public RelativeLayout popLayout;
	public TextView cameraButton;
	public Button cancleButton;

	public MyGridView gridView;

	public final int FitmentResult = 1001;
	public final int OrientationsResult = 1002;
	public final int TypeResult = 1003;
	public final int RentalResult = 1004;
	public final int ConfigureResult = 1005;
	public final int DescriptResult = 1006;
	public final int PrivacyResult = 1007;

	public ProgressDialog p_dialog;
	public MyWheelDialog myApartmentWheelDialog;
	public MyWheelDialog myStoreyWheelDialog;
	/**
	 * Output file handed to the camera app; saved in onSaveInstanceState and restored in onCreate
	 * so the PHOTOTAKE result can still find the file if the activity is recreated meanwhile.
	 */
	public String takePicPath;

	public ProgressBar mProgressBar;

	private RelativeLayout publishingLayout;

	/**
	 * Upper bound on grid entries; below it a placeholder takes the last slot, e.g. 4 photos plus
	 * 1 placeholder.
	 */
	public int maxSize = 6;
	public String _fromActivity = "";
	/**
	 * Listing JSON taken from the "property" extra by initPublishData(Intent).
	 */
	public String jsonPublishData = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the window feature cannot be
		// applied.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_publishing_houses);

		Intent intent = getIntent();
		if (savedInstanceState != null) {
			takePicPath = savedInstanceState.getString("takePicPath");
		}
		if (intent.hasExtra("fromActivity")) {
			_fromActivity = intent.getStringExtra("fromActivity");
		}
		// Order matters: the views and adapter must exist before initPublishData touches
		// cameraButton and gridImageAdapter, and initListener attaches to the views found here.
		findViewsById();

		initPublishData();
		initValue();

		initListener();

	}

	public void findViewsById() {
		gridView = (MyGridView) findViewById(R.id.myGrid);
		// The adapter keeps a reference to dataList, so later edits to that list reach the grid
		// after notifyDataSetChanged.
		gridImageAdapter = new GridImageAdapter(this, dataList);
		gridView.setAdapter(gridImageAdapter);
		houseApartment = (TextView) findViewById(R.id.publishing_house_layout_num);
		houseStorey = (TextView) findViewById(R.id.publishing_storey_num);
		bgView = findViewById(R.id.bg_view);
		cameraButton = (TextView) findViewById(R.id.camera_button);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		areaEdit = (EditText) findViewById(R.id.publishing_area_num);
		phoneEdit = (EditText) findViewById(R.id.publishing_mobile_num);
		lessorEdit = (EditText) findViewById(R.id.publishing_lessor_num);
		fitmentTV = (TextView) findViewById(R.id.publishing_fitment_num);
		orientationsTV = (TextView) findViewById(R.id.publishing_orientations_num);
		rentalTV = (TextView) findViewById(R.id.publishing_rental_num);
		configureTV = (TextView) findViewById(R.id.publishing_configure_num);
		typeTV = (TextView) findViewById(R.id.publishing_house_type_num);
		rentEdit = (EditText) findViewById(R.id.publishing_rent_num);
		describeTextTV = (TextView) findViewById(R.id.publishing_house_title_num);
		chooseVillageTextView = (TextView) findViewById(R.id.publishing_choose_village_num);
		chooseCityTextView = (TextView) findViewById(R.id.publishing_choose_city_num);
		choosePrivacyTextView = (TextView) findViewById(R.id.publishing_privacy_num);
		publishingLayout = (RelativeLayout) findViewById(R.id.publishing_layout);
	}

	public void initValue() {
		// Without popLayout no animation object is created and buttomUpAndDownAnimation stays
		// null, which onBackPressed checks for.
		if (popLayout != null) {
			popLayout.setVisibility(View.INVISIBLE);
			buttomUpAndDownAnimation = new ButtomUpAndDownAnimation(this,
					popLayout);
			buttomUpAndDownAnimation.isVisible = false;
		}
	}

	public void initPublishData() {

	}

	/**
	 * Parses the listing from the "property" extra and falls back to an empty PublishData when
	 * parsing throws, then seeds the grid. The images are copied only when at least one of the
	 * first maxSize entries has a real URL; in that case all of them are added and the camera
	 * button hides, otherwise the grid stays empty and the button shows.
	 */
	public void initPublishData(Intent intent) {
		if (intent.hasExtra("property")) {
			jsonPublishData = intent.getStringExtra("property");
		}
		try {
			mPublishData = JSON.parseObject(jsonPublishData, PublishData.class);
		} catch (Exception e) {
			mPublishData = new PublishData();
		}
		dataList.clear();

		if (mPublishData.getImages() != null
				&& getIntentArrayListImageHost(mPublishData.getImages()).size() > 0) {
			dataList.addAll(mPublishData.getImages());
			cameraButton.setVisibility(View.GONE);
		} else {
			cameraButton.setVisibility(View.VISIBLE);
		}
		gridImageAdapter.notifyDataSetChanged();
	}

	/**
	 * Used by the CHOOSECITY result, so every value chosen for the old city is reset before the
	 * new city id and name are stored.
	 */
	public void clearData() {
		mPublishData = new PublishData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initCityValue may repaint again once background loading ends; the direct onResumeValue
		// call repaints at once either way.
		initCityValue();
		onResumeValue();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResumeValue overwrites these edits from the model on every resume, so typed text is
		// copied into the model first to survive a trip to a picker; "" + getText() turns the
		// Editable into a String.
		mPublishData.setSquare("" + areaEdit.getText());
		mPublishData.setPricenum("" + rentEdit.getText());
		mPublishData.setSurname("" + lessorEdit.getText());
		mPublishData.setMobile("" + phoneEdit.getText());

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("takePicPath", takePicPath);
	}

	public void initCityValue() {
		// Reloads only when the model's city differs from the last one requested; e.g. moving from
		// city "1" to "2" records "2" and calls getNeedData("2").
		if (currentCityid.equals(mPublishData.getCityid()) == false) {
			currentCityid = mPublishData.getCityid();
			getNeedData(mPublishData.getCityid());
		}
	}

	/**
	 * Repaints every field from the model; it runs on each resume and after filter data loads, so
	 * any value not yet written into the model is lost from the screen.
	 */
	public void onResumeValue() {
		areaEdit.setText(mPublishData.getSquare());
		rentalTV.setText(mPublishData.getRenttypename());
		configureTV.setText(mPublishData.getDeployText());
		fitmentTV.setText(mPublishData.getFitmentname());

		// e.g. room "2" and hall "1" give "2室1厅"; if either is empty the label is cleared, which
		// getErrorMessage then reports as missing.
		if (!mPublishData.getRoomnum().equals("")
				&& !mPublishData.getHallnum().equals("")) {
			houseApartment.setText(mPublishData.getRoomnum() + "室"
					+ mPublishData.getHallnum() + "厅");
		} else {
			houseApartment.setText("");
		}
		// e.g. floor "5" with total "18" shows "5/18"; both values are needed.
		if (!mPublishData.getFloor().equals("")
				&& !mPublishData.getTotalfloor().equals("")) {
			houseStorey.setText(mPublishData.getFloor() + "/"
					+ mPublishData.getTotalfloor());
		} else {
			houseStorey.setText("");
		}

		orientationsTV.setText(mPublishData.getTowardname());
		typeTV.setText(mPublishData.getHousetypename());
		chooseCityTextView.setText(mPublishData.getCityname());
		rentEdit.setText(mPublishData.getPricenum());
		phoneEdit.setText(mPublishData.getMobile());
		lessorEdit.setText(mPublishData.getSurname());
		chooseVillageTextView.setText(mPublishData.getCommName());
		// 0 and 1 map to the two privacy labels; any other value, such as -1 when nothing was
		// chosen, leaves the label blank.
		if (mPublishData.getMobilepub() == 0) {
			choosePrivacyTextView.setText("不公开手机号");
		} else if (mPublishData.getMobilepub() == 1) {
			choosePrivacyTextView.setText("公开手机号");
		} else {
			choosePrivacyTextView.setText("");
		}
		// The title row is shown only when the title is not blank after trimming.
		if (!mPublishData.getTitle().trim().equals("")) {
			describeTextTV.setVisibility(View.VISIBLE);
			describeTextTV.setText(mPublishData.getTitle());
		} else {
			describeTextTV.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onBackPressed() {
		// Back first closes the photo panel when it is showing; only a back press with the panel
		// closed finishes the screen.
		if (buttomUpAndDownAnimation != null
				&& buttomUpAndDownAnimation.isVisible) {

			picSelectViewHide();
		} else {
			finish();
		}
	}

	public void initListener() {
		findViewById(R.id.publishing_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		bgView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				picSelectViewHide();
			}
		});

		// Every listener below is registered only in edit mode; otherwise the rows and grid stay
		// inert apart from back and the dim background.
		if (isEditType) {

			// These touch listeners only log ACTION_DOWN and return false, so the EditText still
			// handles the touch and takes focus.
			areaEdit.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						ActionLogUtil.setActionEvent(ActionMap.UA_PUBLISH_FILL_AREA);
						break;

					}
					return false;
				}
			});

			lessorEdit.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						ActionLogUtil.setActionEvent(ActionMap.UA_PUBLISH_FILL_LINKMAN);
						break;

					}
					return false;
				}
			});

			phoneEdit.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						ActionLogUtil.setActionEvent(ActionMap.UA_PUBLISH_FILL_PHONE);
						break;

					}
					return false;
				}
			});

			findViewById(R.id.publishing_house_apartment_layout)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							loseFocus();
							ActionLogUtil.setActionEvent(ActionMap.UA_PUBLISH_SECLECT_STRUCTURE);
							// The wheel dialog is created on the first tap and reused; its wheels
							// are reset from the model on each open, and the storey dialog is
							// dismissed so only one wheel shows.
							if (myApartmentWheelDialog == null) {
								myApartmentWheelDialog = new MyWheelDialog(
										PublishBaseActivity.this, "室", "厅",
										new int[] { 1, 9, 0, 9 });
								myApartmentWheelDialog.show();
								myApartmentWheelDialog
										.setTitleTextView("选择户型");
							} else {
								myApartmentWheelDialog.show();
							}
							myApartmentWheelDialog
									.setLeftCurrentItem(mPublishData
											.getRoomnum());
							myApartmentWheelDialog
									.setRightCurrentItem(mPublishData
											.getHallnum());

							if (myStoreyWheelDialog != null
									&& myStoreyWheelDialog.isShowing()) {
								myStoreyWheelDialog.dismiss();
							}
							// Each open sets a new OK listener, replacing the old one; it writes
							// both values to the model and the label at once.
							myApartmentWheelDialog
									.setOkBtnLintener(new onOkBtnLintener() {

										@Override
										public void onBack(String leftString,
												String rightString) {
											mPublishData
													.setRoomnum(leftString);
											mPublishData.setHallnum(rightString);
											houseApartment
													.setText(leftString + "室"
															+ rightString + "厅");
										}
									});
						}
					});

			findViewById(R.id.publishing_storey_layout).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {

							loseFocus();

							ActionLogUtil.setActionEvent(ActionMap.UA_PUBLISH_SECLECT_FLOOR);
							if (myStoreyWheelDialog == null) {
								myStoreyWheelDialog = new MyWheelDialog(
										PublishBaseActivity.this, "层", "总楼层",
										new int[] { -3, 99, 1, 99 }, true);
								myStoreyWheelDialog.show();
								myStoreyWheelDialog.setTitleTextView("选择楼层");
							} else {
								myStoreyWheelDialog.show();
							}
							myStoreyWheelDialog.setLeftCurrentItem(mPublishData
									.getFloor());
							myStoreyWheelDialog
									.setRightCurrentItem(mPublishData
											.getTotalfloor());

							if (myApartmentWheelDialog != null
									&& myApartmentWheelDialog.isShowing()) {
								myApartmentWheelDialog.dismiss();
							}
							// When no floor has been chosen yet, both wheels start at "1",
							// overriding the model values set just above.
							if (houseStorey.getText().toString().trim()
									.equals("")) {
								myStoreyWheelDialog.setLeftCurrentItem("1");
								myStoreyWheelDialog.setRightCurrentItem("1");
							}
							
							myStoreyWheelDialog
									.setOkBtnLintener(new onOkBtnLintener() {

										@Override
										public void onBack(String leftString,
												String rightString) {
											mPublishData.setFloor(leftString);
											mPublishData
													.setTotalfloor(rightString);
											houseStorey.setText(leftString + "/"
													+ rightString);

										}
									});
						}
					});

			findViewById(R.id.publishing_fitment_layout).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {

							loseFocus();

							ActionLogUtil.setActionEvent(ActionMap.UA_PUBLISH_SECLECT_DECORATION);
							// Pickers open only after a city is chosen, otherwise a prompt shows;
							// the current name goes as "selectItem", and the returned name is
							// mapped to an id through the city's filter data in onActivityResult.
							if (chooseCityTextView != null
									&& !chooseCityTextView.getText().equals("")) {
								Intent intent = new Intent(
										PublishBaseActivity.this,
										HouseFitmentAcitvity.class);
								intent.putExtra("selectItem",
										mPublishData.getFitmentname());
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivityForResult(intent, FitmentResult);
							} else {

								showPromptDialog("请先选择城市");
							}
						}
					});
			findViewById(R.id.publishing_orientations_layout)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							loseFocus();

							ActionLogUtil.setActionEvent(ActionMap.UA_PUBLISH_SECLECT_ORIENTATION);
							if (chooseCityTextView != null
									&& !chooseCityTextView.getText().equals("")) {
								Intent intent = new Intent(
										PublishBaseActivity.this,
										HouseOrientationsAcitvity.class);
								intent.putExtra("selectItem",
										mPublishData.getTowardname());
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivityForResult(intent,
										OrientationsResult);
							} else {

								showPromptDialog("请先选择城市");
							}
						}
					});

			findViewById(R.id.publishing_house_type_layout)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							loseFocus();

							ActionLogUtil.setActionEvent(ActionMap.UA_PUBLISH_SECLECT_PROPERTY_TYPE);
							if (chooseCityTextView != null
									&& !chooseCityTextView.getText().equals("")) {
								Intent intent = new Intent(
										PublishBaseActivity.this,
										HouseTypeAcitvity.class);
								intent.putExtra("selectItem",
										mPublishData.getHousetypename());
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivityForResult(intent, TypeResult);
							} else {

								showPromptDialog("请先选择城市");
							}
						}
					});

			findViewById(R.id.publishing_rental_layout).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {

							loseFocus();

							ActionLogUtil.setActionEvent(ActionMap.UA_PUBLISH_SECLECT_RENT_WAY);
							if (chooseCityTextView != null
									&& !chooseCityTextView.getText().equals("")) {
								Intent intent = new Intent(
										PublishBaseActivity.this,
										HouseRentalAcitvity.class);
								intent.putExtra("selectItem",
										mPublishData.getRenttypename());
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivityForResult(intent, RentalResult);
							} else {

								showPromptDialog("请先选择城市");
							}
						}
					});
			findViewById(R.id.publishing_configure_layout).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {

							loseFocus();

							ActionLogUtil.setActionEvent(ActionMap.UA_PUBLISH_SECLECT_PROFILE);
							if (chooseCityTextView != null
									&& !chooseCityTextView.getText().equals("")) {
								Intent intent = new Intent(
										PublishBaseActivity.this,
										HouseConfigureAcitvity.class);
								// Configuration is multi-select, sent as a list of names; the cast
								// requires getDeployName to return an ArrayList.
								intent.putStringArrayListExtra("selectItem",
										(ArrayList<String>) mPublishData
												.getDeployName());
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivityForResult(intent, ConfigureResult);
							} else {

								showPromptDialog("请先选择城市");
							}
						}
					});

			findViewById(R.id.publishing_house_title_layout)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							loseFocus();

							// Unlike the pickers above, the title and description editor opens
							// without a chosen city.
							ActionLogUtil.setActionEvent(ActionMap.UA_PUBLISH_FILL_DESCRIPTION);
							Intent intent = new Intent(
									PublishBaseActivity.this,
									HouseDescribeAcitvity.class);
							intent.putExtra("title", mPublishData.getTitle());
							intent.putExtra("descrip",
									mPublishData.getDescrip());
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivityForResult(intent, DescriptResult);
						}
					});

			gridView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// Taps outside dataList are ignored. A placeholder tap opens the photo panel;
					// a real image opens the viewer with only real URLs and the tapped position as
					// selectIndex, which line up because placeholders come after the real images.
					if (dataList != null && dataList.size() > 0
							&& position < dataList.size()) {
						if (dataList.get(position).getUrl() != null
								&& dataList.get(position).getUrl()
										.contains("default")) {

							ActionLogUtil.setActionEvent(ActionMap.UA_PUBLISH_ADD_PIICTURE);
							picSelectViewShow();
						} else {

							ActionLogUtil.setActionEvent(ActionMap.UA_PUBLISH_PICTURE_DETAIL);
							Intent intent = new Intent(
									PublishBaseActivity.this,
									BigPicViewActivity.class);
							intent.putStringArrayListExtra("DetailPics",
									getIntentArrayList(dataList));
							intent.putExtra("selectIndex", position);
							intent.putExtra("fromActivity",
									PublishBaseActivity.class.getName());
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							// The viewer returns the remaining URLs under "dataList", which
							// gridImageAdapterChange applies.
							startActivityForResult(intent, BIGPHOTO);
						}
					}
				}
			});

			cameraButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					ActionLogUtil.setActionEvent(ActionMap.UA_PUBLISH_ADD_PIICTURE_NEW);
					picSelectViewShow();
				}
			});

			// Swaps icon and text colour for press feedback; returning false leaves the click
			// listener above working.
			cameraButton.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						cameraButton.setCompoundDrawablesWithIntrinsicBounds(
								null, getResources().getDrawable(
										R.drawable.icon_camera_press), null,
								null);
						cameraButton.setTextColor(getResources().getColor(
								R.color.camera_icon_text_color));
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						cameraButton
								.setCompoundDrawablesWithIntrinsicBounds(null,
										getResources().getDrawable(
												R.drawable.icon_camera), null,
										null);
						cameraButton.setTextColor(getResources().getColor(
								R.color.white));
						break;
					case MotionEvent.ACTION_MOVE:

						break;
					}
					return false;
				}
			});

			findViewById(R.id.album_button).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							ActionLogUtil.setActionEvent(ActionMap.UA_PUBLISH_ALBUM);
							// The album needs mounted external storage; it receives the number of
							// free slots, e.g. maxSize 6 with 2 real images gives max_size 4.
							boolean sdCardExist = Environment
									.getExternalStorageState().equalsIgnoreCase(
											Environment.MEDIA_MOUNTED);
							if (sdCardExist) {
								Intent intent = new Intent(
										PublishBaseActivity.this,
										AlbumActivity.class);

								int size = maxSize
										- getIntentArrayList(dataList).size();
								intent.putExtra("max_size", size);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivityForResult(intent, PHOTOSELECT);
								picSelectViewHide();
							} else {
								Toast.makeText(PublishBaseActivity.this,
										"请插入内存卡", Toast.LENGTH_LONG).show();
							}
						}
					});

			findViewById(R.id.camera_select_button).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							ActionLogUtil.setActionEvent(ActionMap.UA_PUBLISH_PHOTOGRAPH);
							Intent intent = new Intent(
									"android.media.action.IMAGE_CAPTURE");
							// A null or empty path is treated as no storage card; otherwise
							// EXTRA_OUTPUT makes the camera write to that file, whose path stays
							// in takePicPath for the result.
							takePicPath = ToolUtil.getFilePath(PublishBaseActivity.this);
							if (takePicPath == null || takePicPath.equals("")) {
								Toast.makeText(PublishBaseActivity.this,
										"请插入内存卡", Toast.LENGTH_LONG).show();
							} else {
								File outFile = new File(takePicPath);
								Uri uri = Uri.fromFile(outFile);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
								intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivityForResult(intent, PHOTOTAKE);
								picSelectViewHide();
							}
						}
					});

		}
	}

	/**
	 * Moving focus to the outer layout takes it off the text fields before a dialog or picker
	 * opens.
	 */
	public void loseFocus() {

		publishingLayout.requestFocus();

	}

	/**
	 * True only for a parsable integer below 50, e.g. "30" gives true and "50" false; empty or
	 * non-integer text such as "12.5" gives false, so an empty rent reports only "请输入租金".
	 */
	public boolean isRentUnder50() {
		boolean isRent = false;
		try {
			if (Integer.parseInt(rentEdit.getText().toString().trim()) < 50) {
				isRent = true;

			}
		} catch (Exception e) {
		}
		return isRent;
	}

	/**
	 * Builds one message with every missing or invalid field, each ending in a newline; an empty
	 * result means the form passed. Most checks read the on-screen labels, while title,
	 * description, privacy and floor numbers come from the model.
	 */
	public String getErrorMessage() {
		String message = "";
		if (chooseCityTextView.getText().toString().trim().length() == 0) {
			message += "请选择城市\n";
		}
		if (chooseVillageTextView.getText().toString().trim().length() == 0) {
			message += "请选择小区\n";
		}

		// An area of "0" counts as missing.
		if (areaEdit.getText().toString().trim().length() == 0
				|| areaEdit.getText().toString().trim().equals("0")) {
			message += "请输入面积\n";
		}

		if (rentEdit.getText().toString().trim().length() == 0) {
			message += "请输入租金\n";
		}
		if (isRentUnder50()) {
			message += "租金最低额为50元\n";
		}

		if (houseApartment.getText().toString().trim().length() == 0) {
			message += "请选择户型\n";
		}

		if (houseStorey.getText().toString().trim().length() == 0) {
			message += "请选择楼层\n";
		} else {
			// Compares the model's numbers, not the label; unparsable values skip the check, while
			// e.g. floor 5 with total 3 adds the message.
			try {
				int floor = Integer.parseInt(mPublishData.getFloor());
				int totalFloor = Integer.parseInt(mPublishData.getTotalfloor());
				if (floor > totalFloor) {
					message += "所在楼层数不可以大于总楼层数\n";
				}
			} catch (Exception e) {

			}
		}

		if (fitmentTV.getText().toString().trim().length() == 0) {
			message += "请选择装修\n";
		}

		if (orientationsTV.getText().toString().trim().length() == 0) {
			message += "请选择朝向\n";
		}

		if (typeTV.getText().toString().trim().length() == 0) {
			message += "请选择房屋类型\n";
		}

		if (rentalTV.getText().toString().trim().length() == 0) {
			message += "请选择出租方式\n";
		}

		if (configureTV.getText().toString().trim().length() == 0) {
			message += "请选择配置\n";
		}

		if (mPublishData.getTitle().trim().length() == 0) {
			message += "请输入房源标题\n";
		} else if (mPublishData.getTitle().trim().length() < 6) {
			message += "房源标题至少需要6个字\n";
		}

		if (mPublishData.getMobilepub() < 0) {
			message += "请选择隐私选项\n";
		}

		if (mPublishData.getDescrip().trim().length() == 0) {
			message += "请输入房源描述\n";
		} else if (mPublishData.getDescrip().trim().trim().length() < 10) {
			message += "房源描述至少需要10个字\n";
		}

		if (lessorEdit.getText().toString().trim().length() == 0) {
			message += "请输入联系人\n";
		}
		if (phoneEdit.getText().toString().trim().length() == 0) {
			message += "请输入电话号码";
		}
		// Drops the trailing newline (the phone message has none); e.g. city and phone missing
		// give "请选择城市\n请输入电话号码".
		if (message.endsWith("\n")) {
			message = message.substring(0, message.length() - 1);
		}
		return message;
	}

	/**
	 * Hides the keyboard, then 100 ms later slides the panel up and shows the dim background;
	 * nothing shows when popLayout is null.
	 */
	public void picSelectViewShow() {
		hideSoftInput();
		if(popLayout != null)
		popLayout.postDelayed(new Runnable() {

			@Override
			public void run() {
				buttomUpAndDownAnimation.showView();
				bgView.setVisibility(View.VISIBLE);
			}
		}, 100);
	}

	public void picSelectViewHide() {
		// hideView runs only if the panel is showing, but the dim background is hidden in every
		// case.
		if (buttomUpAndDownAnimation.isVisible) {
			buttomUpAndDownAnimation.hideView();
		}
		bgView.setVisibility(View.GONE);
	}

	public void hideSoftInput() {
		View focusView = getCurrentFocus();
		if (focusView != null) {
			(((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)))
					.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
		}
	}

	/**
	 * Returns the URLs of real images, skipping null URLs and placeholders; the viewer and the
	 * album slot count use it.
	 */
	public ArrayList<String> getIntentArrayList(
			ArrayList<ImageHost> dataList) {
		ArrayList<String> tDataList = new ArrayList<String>();
		for (ImageHost imageHost : dataList) {
			if (imageHost.getUrl() != null
					&& !imageHost.getUrl().contains("default")) {
				tDataList.add(imageHost.getUrl());
			}
		}
		return tDataList;
	}

	
	/**
	 * Examines at most the first maxSize entries, placeholders included, and keeps the real
	 * images; e.g. with 8 entries and maxSize 6 the last 2 are never looked at. The result is a
	 * new list, so callers can extend it without touching the input.
	 */
	public ArrayList<ImageHost> getIntentArrayListImageHost(
			List<ImageHost> dataList) {
		ArrayList<ImageHost> tDataList = new ArrayList<ImageHost>();
		int i = 0;
		for (ImageHost imageHost : dataList) {
			i++;
			if(i > maxSize)
				break;
			if (imageHost.getUrl() != null
					&& !imageHost.getUrl().contains("default")) {
				tDataList.add(imageHost);
			}
		}
		return tDataList;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent intent) {

		// Only RESULT_OK is handled; cancelled pickers leave the model unchanged.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case PHOTOSELECT:
				photoSelectDown(intent);
				break;
			case CHOOSECOMMUNITY:
				String villageName = intent.getStringExtra("name");
				String villageId = intent.getStringExtra("id");
				chooseVillageTextView.setText(villageName);
				chooseVillageTextView.setTag(villageId);
				mPublishData.setCommid(villageId);
				mPublishData.setCommName(villageName);
				break;
			case CHOOSECITY:
				// Acts only when both extras exist and the city differs; the model is cleared
				// before the new city is stored, and the next onResume sees the changed id and
				// loads its filter data.
				if (intent.hasExtra("cityid")
						&& intent.hasExtra("cityname")
						&& !intent.getStringExtra("cityid").equals(
								mPublishData.getCityid())) {
					clearData();
					mPublishData.setCityid(intent.getStringExtra("cityid"));
					mPublishData
							.setCityname(intent.getStringExtra("cityname"));
					chooseCityTextView.setText(intent.getStringExtra("cityname"));
				}

				break;
			case BIGPHOTO:

				gridImageAdapterChange(intent);
				break;
			case PHOTOTAKE:
				// Without a network connection only a dialog is shown and the captured photo is
				// not added.
				if (!AppCommonUtil.isNetworkAvailable(PublishBaseActivity.this)) {
					DialogBoxUtil.showDialog("网络不给力");
				} else {
					new AsyncTask<Void, Void, String>() {
						String destPath;

						@Override
						protected void onPreExecute() {
							// Destination in the app's files directory under "dcim", named by the
							// current time in milliseconds.
							destPath = getFilesDir().getAbsolutePath()
									+ File.separator + "dcim"
									+ File.separator
									+ System.currentTimeMillis() + ".jpg";
							// The new photo is placed before the last entry: an empty list becomes
							// [photo, placeholder]; e.g. 3 photos plus placeholder become 4 plus
							// placeholder; with 5 photos plus placeholder (size 6) the photo goes
							// in and the last entry is removed, leaving 6 photos.
							if (dataList.size() == 0) {
								dataList.add(new ImageHost(destPath));
								dataList.add(new ImageHost(
										"camera_default"));
							} else if (dataList.size() < maxSize) {
								dataList.add(dataList.size() - 1,
										new ImageHost(destPath));
							} else {
								dataList.add(dataList.size() - 1,
										new ImageHost(destPath));
								dataList.remove(dataList.size() - 1);
							}
							gridImageAdapter.notifyDataSetChanged();
							cameraButton.setVisibility(View.GONE);

						}

						@Override
						protected String doInBackground(Void... params) {
							// Copies the captured file to destPath through decodeCopyImageFile and
							// returns destPath on success, null otherwise.
							if (takePicPath != null) {
								File sourceFile = new File(takePicPath);
								File destFile = new File(destPath);
								if (ToolUtil.decodeCopyImageFile(sourceFile,
										destFile, true)) {
									ToolUtil.log("拍照复制文件成功：destPath"
											+ destPath);
									return destPath;
								} else {
									ToolUtil.log("复制文件失败！");
								}
							}
							return null;
						}

						@Override
						protected void onPostExecute(String result) {
							// The grid already holds destPath, so it is refreshed again only when
							// the copy succeeded and the activity is not finishing.
							if (PublishBaseActivity.this != null
									&& !PublishBaseActivity.this.isFinishing()) {
								if (result != null) {

									gridImageAdapter.notifyDataSetChanged();
								}
							}
						}
					}.execute();
				}
				break;
			// Each picker result stores the chosen name and looks up its id in the current city's
			// filter data, which getNeedData loaded.
			case FitmentResult:
				if (intent.hasExtra("fitment")) {
					String name = intent.getStringExtra("fitment");
					mPublishData.setFitmentname(name);
					mPublishData.setFitment(ModelManager.getSearchFilterModel()
							.getCurrentCityFitmentId(name));
				}
				break;
			case OrientationsResult:
				if (intent.hasExtra("orientations")) {
					String name = intent.getStringExtra("orientations");
					mPublishData.setTowardname(name);
					mPublishData.setToward(ModelManager.getSearchFilterModel()
							.getCurrentCityTowardId(name));
				}
				break;
			case TypeResult:
				if (intent.hasExtra("type")) {
					String name = intent.getStringExtra("type");
					mPublishData.setHousetypename(name);
					mPublishData
							.setHousetype(ModelManager.getSearchFilterModel()
									.getCurrentCityHouseTypeId(name));
				}
				break;
			case RentalResult:
				if (intent.hasExtra("renttype")) {
					String name = intent.getStringExtra("renttype");
					mPublishData.setRenttypename(name);
					mPublishData
							.setRenttype(ModelManager.getSearchFilterModel()
									.getCurrentCityRentTypeId(name));
				}
				break;
			case ConfigureResult:
				if (intent.hasExtra("configure")) {
					mPublishData.setDeploy(intent
							.getStringArrayListExtra("configure"));
				}
				break;
			case DescriptResult:
				if (intent.hasExtra("title")) {
					mPublishData.setTitle(intent.getStringExtra("title"));
				}
				if (intent.hasExtra("describe")) {
					mPublishData.setDescrip(intent.getStringExtra("describe"));
				}
				break;
			case PrivacyResult:
				if (intent.hasExtra("mobilepub")) {
					// Defaults to -1 when missing, which getErrorMessage treats as no privacy
					// choice.
					mPublishData.setMobilepub(intent.getIntExtra("mobilepub", -1));
				}
				break;

			default:
				break;
			}

		}

	}

	/**
	 * Handles the album result: it makes a destination path for each chosen file, rebuilds
	 * dataList at once, then copies the files in the background. A null or empty selection changes
	 * nothing.
	 */
	public void photoSelectDown(final Intent intent) {

		if (!AppCommonUtil.isNetworkAvailable(PublishBaseActivity.this)) {
			DialogBoxUtil.showDialog("网络不给力");
		} else {
			final ArrayList<String> tDataList = (ArrayList<String>) intent
					.getExtras().getSerializable("dataList");
			if (tDataList != null && tDataList.size() != 0) {
				
			new AsyncTask<Void, Void, ArrayList<String>>() {

				ArrayList<ImageHost> destPathDataList = new ArrayList<ImageHost>();

				@Override
				protected void onPreExecute() {
					//显示已选择照片
					for (int j = 0; j < tDataList.size(); j++) {
						// The name is the milliseconds followed by the index j, so files in one
						// batch get distinct names, e.g. the same time with "0" and "1" appended.
						String destPath = getFilesDir().getAbsolutePath()
								+ File.separator + "dcim" + File.separator
								+ System.currentTimeMillis() + j + ".jpg";
						destPathDataList.add(new ImageHost(destPath));
					}
					//原有的temp + 现在选择的destpath
					
					ArrayList<ImageHost> tempDataList = getIntentArrayListImageHost(dataList);
					tempDataList.addAll(destPathDataList);
					if (tempDataList.size() < maxSize) {
						tempDataList.add(new ImageHost("camera_default"));
					}
					//再替换所有的dataList
					dataList.clear();
					dataList.addAll(tempDataList);
					gridImageAdapter.notifyDataSetChanged();
					if (dataList.size() > 1) {
						cameraButton.setVisibility(View.GONE);
					} else {
						cameraButton.setVisibility(View.VISIBLE);
					}
				}

				@Override
				protected ArrayList<String> doInBackground(Void... params) {
					ArrayList<String> result = new ArrayList<String>();
					
					// Index i pairs each source with the destination made for the same index in
					// onPreExecute; failed copies are logged and left out of the result.
					for (int i = 0; i < tDataList.size(); i++) {
						String path = tDataList.get(i);
						if (path != null && !path.equals("")) {
							File sourceFile = new File(path);
							if (destPathDataList.get(i).getUrl() != null
									&& !destPathDataList.get(i).getUrl()
											.contains("http")) {
								String destPath = destPathDataList.get(i)
										.getUrl();
								File destFile = new File(destPath);
								if (ToolUtil.decodeCopyImageFile(sourceFile,
										destFile, true)) {
									result.add(destPath);
									ToolUtil.log("复制文件成功：destPath" + destPath);
								} else {
									ToolUtil.log("复制文件失败！");
								}
							}
						}
					}
					
					return result;
				}

				@Override
				protected void onPostExecute(ArrayList<String> result) {
					if (PublishBaseActivity.this != null
							&& !PublishBaseActivity.this.isFinishing()) {
						// Refreshes only when at least one copy succeeded and the activity is not
						// finishing.
						if (result != null && result.size() != 0) {
							gridImageAdapter.notifyDataSetChanged();
						}
					}
				}
			}.execute();
			}
		}
	}

	/**
	 * Loads the filter info used to map picker names to ids. If the city is cached it only
	 * repaints; otherwise it shows a progress dialog (created once, then reused), fetches in the
	 * background, then dismisses it and repaints. A null or empty id does nothing.
	 */
	public void getNeedData(final String cityid) {
		if (cityid != null && !cityid.equals("")) {
			if (ModelManager.getSearchFilterModel().getFilterInfoFromMap(cityid) == null) {
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected void onPreExecute() {
						if (p_dialog == null) {
							p_dialog = ProgressDialog.show(
									PublishBaseActivity.this, "请等待", "正在加载...",
									true);
						}
						p_dialog.show();
					}

					@Override
					protected Void doInBackground(Void... params) {
						ModelManager.getSearchFilterModel()
								.getPublishFilterInfoFromNet(cityid);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						p_dialog.dismiss();
						onResumeValue();
					}
				}.execute();
			} else {
				onResumeValue();
			}
		}
	}

	/**
	 * Wraps each path in a new ImageHost and appends it to the given list.
	 */
	private void imageHostListAddAll(ArrayList<ImageHost> dataList,
			ArrayList<String> tempDataList) {
		for (String s : tempDataList) {
			dataList.add(new ImageHost(s));
		}
	}

	/**
	 * Applies the viewer's result: the list is rebuilt in the order of the returned URLs, keeping
	 * only URLs that match an entry and copying that entry's fields into a new ImageHost, with a
	 * placeholder appended while below maxSize. An empty result clears the grid and shows the
	 * camera button; a null result changes nothing.
	 */
	private void gridImageAdapterChange(final Intent intent) {
		final ArrayList<String> tDataList = (ArrayList<String>) intent
				.getExtras().getSerializable("dataList");
		if (tDataList != null) {
			if (tDataList.size() > 0) {
				cameraButton.setVisibility(View.GONE);
				ArrayList<ImageHost> tList = new ArrayList<ImageHost>();
				
				for (String s : tDataList) {
					for (ImageHost imageHost : dataList) {
						if (s != null && s.equals(imageHost.getUrl())) {
							tList.add(new ImageHost(imageHost.getHost_id(),
									imageHost.getUpdate_time(), imageHost
											.getDfs_image(), imageHost.getUrl()));
							break;
						}
					}
				}
				if (tList.size() < maxSize) {
					tList.add(new ImageHost("camera_default"));
				}
				dataList.clear();
				dataList.addAll(tList);
				gridImageAdapter.notifyDataSetChanged();
			} else {
				dataList.clear();
				gridImageAdapter.notifyDataSetChanged();
				cameraButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Copies the user id and typed texts into the model, then serializes it as pretty-printed
	 * JSON; any exception leaves the empty string as the result.
	 */
	public String getUploadString() {
		String uploadString = "";
		try {
			mPublishData.setUserid(ModelManager.getUserStatesModel()
					.getUserState("USER_STATE_UID"));
			mPublishData.setSquare("" + areaEdit.getText());
			mPublishData.setPricenum("" + rentEdit.getText());
			mPublishData.setSurname("" + lessorEdit.getText());
			mPublishData.setMobile("" + phoneEdit.getText());

			uploadString = JSON.toJSONString(mPublishData, true);

		} catch (Exception e) {

		}
		return uploadString;
	}

	/**
	 * A null list gives an empty array; otherwise the elements are copied into a fresh list before
	 * wrapping.
	 */
	public JSONArray getJSONArray(List<?> mlist) {
		JSONArray array;
		if (mlist == null) {
			array = new JSONArray();
		} else {
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < mlist.size(); i++) {
				list.add(mlist.get(i));
			}
			array = new JSONArray(list);
		}
		return array;
	}

	/**
	 * Sets the flag and lets the text fields take focus by touch; the edit listeners exist only if
	 * this runs before initListener.
	 */
	public void go2EditMode() {
		isEditType = true;
		areaEdit.setFocusableInTouchMode(true);
		lessorEdit.setFocusableInTouchMode(true);
		phoneEdit.setFocusableInTouchMode(true);
	}

	/**
	 * One dialog is kept and reused; an existing one is cancelled before being shown again, and
	 * the message is set after show. OK only dismisses it.
	 */
	public void showPromptDialog(String message) {
		if (mPromptDialog == null) {
			mPromptDialog = new MyDialog(this, "友情提示", message);
		} else {
			mPromptDialog.cancel();
		}

		mPromptDialog.show();
		mPromptDialog.setMessage(message);
		mPromptDialog.setOkBtnOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPromptDialog.dismiss();
			}
		});
	}

}

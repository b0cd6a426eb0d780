/*
 * Hosts the nearby list and map screens as child activities inside one ViewFlipper, with three
 * filter tabs (distance, rent, more filters) and a location line above them. All three filter
 * views and the FilterViewModel are built from the same key, so they share one set of search
 * conditions. When a filter value changes, onRefresh retitles the tab, asks the visible child to
 * reload, and flags the hidden child through RentafenApp to reload later. A location service fills
 * in the current address and is started in initListener and stopped in onPause.
 */
package com.rentafen.android.haozu.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.rentafen.android.haozu.ActionMap;
import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.map.baidu.NearByMapActivity;
import com.rentafen.android.haozu.model.FilterViewModel;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.Price;
import com.rentafen.android.haozu.service.HaozuLocationService;
import com.rentafen.android.haozu.util.ActionLogUtil;
import com.rentafen.android.haozu.util.AppCommonUtil;
import com.rentafen.android.haozu.util.LogUtil;
import com.rentafen.android.haozu.view.MyToastView;
import com.rentafen.android.haozu.view.animation.Rotate3dAnimation;
import com.rentafen.android.haozu.view.filterview.ExpandTabView;
import com.rentafen.android.haozu.view.filterview.ViewDistance;
import com.rentafen.android.haozu.view.filterview.ViewFilter;
import com.rentafen.android.haozu.view.filterview.ViewRent;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKTransitRoutePlan;

import java.util.ArrayList;

/*
 *
 * 周边模块 Host
 * 
 */
public class NearByHostActivity extends BaseActivityGroup {
	
	/**
	 * 列表模式
	 */
	public static final int ACTIVITY_LIST = 0;

	/**
	 * 地图模式
	 */
	public static final int ACTIVITY_MAP = 1;

	/**
	 * Key handed to every filter view and to ModelManager.getFilterViewModel, so that they all
	 * read and write the same conditions.
	 */
	public final static String SearchConditionModel_key = "SearchConditionModel.Nearby";

	private LocalActivityManager localActivityManager;

	/**
	 * Index 0 holds the list screen and index 1 the map screen, matching ACTIVITY_LIST and
	 * ACTIVITY_MAP, because setActivityView uses its id directly as the list index.
	 */
	private ArrayList<ActivityWidget> mActivityList;

	/**
	 * Pairs a child screen's class with its launch intent; the class name is also used as the
	 * LocalActivityManager id, so starting the same screen again reuses its window.
	 */
	class ActivityWidget {

		Intent intent;
		Class<?> className;

		public ActivityWidget(Class<?> className, Intent intent) {
			this.className = className;
			this.intent = intent;
		}

	}
	// ViewFlipper
	private ViewFlipper container;
	/**
	 * Length in milliseconds of each half of the flip: the outgoing screen turns first and the
	 * incoming one follows.
	 */
	private static final int DURATION = 300;
	private static final float DEPTH = 0.0f;

	private TextView nearbyhost_location_btn, nearbyhost_location_text;

	private ExpandTabView expandTabView;
	private ViewDistance distanceRl;
	private ViewRent rentRl;
	private ViewFilter filterRl;
	private ArrayList<View> mViewArray = new ArrayList<View>();

	private FilterViewModel filterViewModel;

	// 百度地图
	private HaozuLocationService haozuLocationService;
	private MyToastView myToastView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order of these calls matters: the views must be found before initValue and
		// initListener use them, and activityType must be set before initActivityList shows the
		// first screen.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby);
		localActivityManager = getLocalActivityManager();
		activityType =ACTIVITY_LIST;

		findViewsById();
		initValue();
		initListener();
		initActivityList();

	}

	private void findViewsById() {
		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
		distanceRl = new ViewDistance(this, SearchConditionModel_key);
		rentRl = new ViewRent(this, SearchConditionModel_key);
		filterRl = new ViewFilter(this, SearchConditionModel_key);
		// ViewFlipper
		container = (ViewFlipper) findViewById(R.id.nearbyhost_container);

		nearbyhost_location_btn = (TextView) findViewById(R.id.nearbyhost_location_btn);
		nearbyhost_location_text = (TextView) findViewById(R.id.nearbyhost_location_text);

	}

	private void initValue() {
		filterViewModel = ModelManager.getFilterViewModel(SearchConditionModel_key);
		// 添加页卡视图
		mViewArray.add(distanceRl);
		mViewArray.add(rentRl);
		mViewArray.add(filterRl);

		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("距离");
		mTextArray.add("租金");
		mTextArray.add("更多筛选");

		expandTabView.setValue(mTextArray, mViewArray);
		expandTabView.setTitle(distanceRl.getShowText(), 0);
		expandTabView.setTitle(rentRl.getShowText(), 1);
		expandTabView.setTitle(filterRl.getShowText(), 2);

		// ViewFlipper
		Display display = getWindowManager().getDefaultDisplay();
		// The flip rotates around the display's centre, using the width and height read once at
		// creation.
		final float centerX = display.getWidth() / 2.0f;
		final float centerY = display.getHeight() / 2.0f;
		// The incoming screen turns from -90 to 0 degrees, starting after an offset of DURATION,
		// so it only appears once the outgoing screen has finished turning from 0 to 90.
		Rotate3dAnimation inAnimation = new Rotate3dAnimation(-90, 0, centerX, centerY, DEPTH, true);
		inAnimation.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.decelerate_interpolator));
		inAnimation.setDuration(DURATION);
		inAnimation.setStartOffset(DURATION);
		Rotate3dAnimation outAnimation = new Rotate3dAnimation(0, 90, centerX, centerY, DEPTH, true);
		outAnimation.setDuration(DURATION);
		outAnimation.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.decelerate_interpolator));
		container.setInAnimation(inAnimation);
		container.setOutAnimation(outAnimation);

		myToastView = new MyToastView(this);
		myToastView.bingView((RelativeLayout) findViewById(R.id.host_root));
	}

	/**
	 * Matches by reference, not by equals, and returns -1 for a view that is not one of the three
	 * tabs; tab positions follow the order of mViewArray.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	private void initListener() {

		nearbyhost_location_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActionLogUtil.setActionEvent(ActionMap.UA_LIST_NEARBY_POSITION);
				// Defined before haozuLocationService is assigned below, but it only runs on a
				// click, which comes after initListener has finished.
				haozuLocationService.requestLocationListener(true);
				myToastView.setText("正在定位...");
				// Integer.MAX_VALUE is passed so the "locating" toast stays up until a location
				// callback or onPause dismisses it.
				myToastView.show(Integer.MAX_VALUE);
			}
		});

		haozuLocationService = new HaozuLocationService(this.getApplicationContext());
		haozuLocationService.setOnLocationManagerListener(new HaozuLocationService.LocationManagerListener() {

			@Override
			public void onLocationGeoPoint(double lat, double lng) {
				// Only acts when there is no network: the toast is closed and failure is shown;
				// with a network, the address callback is left to report the result.
				if (!AppCommonUtil.isNetworkAvailable(NearByHostActivity.this)) {
					if (myToastView != null) {
						myToastView.dismiss();
						nearbyhost_location_text.setText("定位失败");
					}
				}

			}

			@Override
			public void onGetPoiResult(MKPoiResult poiResult) {

			}

			@Override
			public void onLocationAddress(String city, String address) {
				if (myToastView != null) {
					myToastView.dismiss();
				}
				if (address != null && !address.equals("")) {
					// 去掉城市名
					int index = address.indexOf("市");
					address = address.substring(index + 1);

					nearbyhost_location_text.setText("当前位置:" + address);
				} else {
					nearbyhost_location_text.setText("定位失败");
				}

			}

			@Override
			public void onLocationPlan(MKTransitRoutePlan plan) {

			}
		});

		// Requests a first location as soon as the screen is created, without waiting for a button
		// press.
		haozuLocationService.requestLocationListener(true);

		filterRl.setOnSelectListener(new ViewFilter.OnSelectListener() {

			@Override
			public void getValue(String showText) {

				if (activityType == ACTIVITY_MAP) {
					// Room count and rent type are read from the shared model, which the filter
					// view has already updated before calling back.
					ActionLogUtil.setActionEvent_hx_zz(ActionMap.UA_MAP_NEARBY_MORE_FILTER_YES,
							"" + filterViewModel.getRoomnum(), "" + filterViewModel.getRenttype());
				} else {
					ActionLogUtil.setActionEvent_hx_zz(ActionMap.UA_LIST_NEARBY_MORE_FILTER_YES,
							"" + filterViewModel.getRoomnum(), "" + filterViewModel.getRenttype());
				}
				onRefresh(filterRl, showText);
			}
		});

		distanceRl.setOnSelectListener(new ViewDistance.OnSelectListener() {

			@Override
			public void getValue(String distance, String showText) {
				onRefresh(distanceRl, showText);
			}
		});

		rentRl.setOnSelectListener(new ViewRent.OnSelectListener() {

			@Override
			public void getValue(Price price, String showText) {
				onRefresh(rentRl, showText);
			}
		});
		expandTabView.setOnButtonClickListener(new ExpandTabView.OnButtonClickListener() {

			@Override
			public void onClick(int selectPosition) {

				if (selectPosition == 0) {
					sengLog("click_distance_filter");
					if (activityType == ACTIVITY_MAP) {
						ActionLogUtil.setActionEvent(ActionMap.UA_MAP_NEARBY_DISTANCE_FILTER);
					} else {
						ActionLogUtil.setActionEvent(ActionMap.UA_LIST_NEARBY_DISTANCE_FILTER);
					}

				} else if (selectPosition == 1) {
					sengLog("click_money_filter");
					if (activityType == ACTIVITY_MAP) {
						ActionLogUtil.setActionEvent(ActionMap.UA_MAP_NEARBY_PRICE_FILTER);
					} else {
						ActionLogUtil.setActionEvent(ActionMap.UA_LIST_NEARBY_PRICE_FILTER);
					}

				} else if (selectPosition == 2) {
					sengLog("click_more_filter");
					if (activityType == ACTIVITY_MAP) {
						ActionLogUtil.setActionEvent(ActionMap.UA_MAP_NEARBY_MORE_FILTER);
					} else {
						ActionLogUtil.setActionEvent(ActionMap.UA_LIST_NEARBY_MORE_FILTER);
					}

				}

			}
		});

		findViewById(R.id.nearby_back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (activityType == ACTIVITY_MAP) {
					ActionLogUtil.setActionEvent(ActionMap.UA_MAP_NEARBY_RETURN);
				} else {
					ActionLogUtil.setActionEvent(ActionMap.UA_LIST_NEARBY_RETURN);
				}
				onBackPressed();
			}
		});
	}

	@Override
	public void finish() {
		// Resets static state that the child screens share, so the next visit to the nearby module
		// starts with no stored map point and with distances shown.
		NearByMapActivity.tGeoPoint.setLatitudeE6(0);
		NearByMapActivity.tGeoPoint.setLongitudeE6(0);
		NearByListActivity.showDistance = true;
		super.finish();
	}

	private void onRefresh(View view, String showText) {
		// Closes any open filter drop-down first, even when the value has not changed.
		expandTabView.onPressBack();
		int position = getPositon(view);
		// Choosing the value the tab already shows does nothing; for example, if the rent tab
		// shows "1000-2000" and that value is chosen again, no reload happens.
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);

			// 刷新数据
			Activity currentActivity = getCurrentActivity();
			if (currentActivity instanceof NearByListActivity) {
				((NearByListActivity) currentActivity).refreshData();
				// Only the visible child reloads now; the other one is marked as needing a reload
				// when it is next shown.
				RentafenApp.getInstance().setNearbyMapNeedRefresh(true);
			} else if (currentActivity instanceof NearByMapActivity) {
				((NearByMapActivity) currentActivity).refreshData();
				RentafenApp.getInstance().setNearbyListNeedRefresh(true);
			}

		}
	}

	@Override
	public void onBackPressed() {
		// A false result from onPressBack leads to finish; a true result keeps the screen open, as
		// the back press only closed the drop-down.
		if (!expandTabView.onPressBack()) {
			finish();
		}
	}

	@Override
	public void onPause() {
		// Stops location updates while the screen is in the background; onCreate is the only place
		// that requests them again on its own, so after a resume a new fix only comes from the
		// location button.
		haozuLocationService.removeLocationListener();
		super.onPause();
		if (myToastView != null) {
			myToastView.dismiss();
		}
	}

	private void initActivityList() {
		mActivityList = new ArrayList<ActivityWidget>();
		ActivityWidget activityWidget = new ActivityWidget(NearByListActivity.class, new Intent(this, NearByListActivity.class));
		mActivityList.add(activityWidget);

		activityWidget = new ActivityWidget(NearByMapActivity.class, new Intent(this, NearByMapActivity.class));
		mActivityList.add(activityWidget);

		setActivityView(activityType);
	}

	@Override
	public void setActivityView(int id) {

		expandTabView.onPressBack();
		// Returns early if the list has not been built yet; any id other than 0 or 1 would go out
		// of bounds in the get below.
		if (mActivityList == null || mActivityList.size() <= 0)
			return;

		ActivityWidget activityWidget = mActivityList.get(id);
		Window w = localActivityManager.startActivity(activityWidget.className.getName(), activityWidget.intent);
		// 得到activity(UI)
		View tView = w.getDecorView();
		// A child's decor view is added to the flipper only the first time; later calls find it
		// already attached.
		if (tView.getParent() == null) {
			container.addView(tView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		}

		// Once both children are in the flipper, showNext switches to the other one with the
		// rotate animations; with exactly two children this toggles between list and map.
		if (container.getChildCount() > 1) {
			container.showNext();
		}
	}

	/**
	 * Sends the event tagged with the page currently showing, map or list, based on activityType.
	 */
	private void sengLog(String event) {
		if (activityType == ACTIVITY_MAP) {
			LogUtil.setEvent(NearByHostActivity.this, event, "nearby_map");
		} else {
			LogUtil.setEvent(NearByHostActivity.this, event, "nearby_list");
		}

	}
}

/*
 * Hosts a search screen that embeds either a list or a map child activity inside a ViewFlipper
 * through the LocalActivityManager, with a three-tab filter bar (region, rent, more filters) above
 * it. All three filter panels and this activity share one FilterViewModel fetched by
 * SearchConditionModel_key. A filter choice that changes a tab title updates the bar and refreshes
 * the visible child, and flags the other child for refresh through the app singleton. The map
 * child reports a chosen community back through update, which writes its area and block into the
 * shared model. onCreate must call findViewsById, initListener and initValue in that order,
 * because the later steps use the views and panels the first one creates.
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
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.rentafen.android.haozu.ActionMap;
import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.map.baidu.SearchMapActivity;
import com.rentafen.android.haozu.model.FilterViewModel;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.Community;
import com.rentafen.android.haozu.model.entity.Price;
import com.rentafen.android.haozu.model.entity.Region;
import com.rentafen.android.haozu.util.ActionLogUtil;
import com.rentafen.android.haozu.util.LogUtil;
import com.rentafen.android.haozu.view.animation.Rotate3dAnimation;
import com.rentafen.android.haozu.view.filterview.ExpandTabView;
import com.rentafen.android.haozu.view.filterview.ViewFilter;
import com.rentafen.android.haozu.view.filterview.ViewRegion;
import com.rentafen.android.haozu.view.filterview.ViewRent;

import java.util.ArrayList;

public class SearchHostActivity extends BaseActivityGroup implements
		SearchMapActivity.UpdateEaraListener {

	private LocalActivityManager localActivityManager;
	private ViewFlipper container;
	private ImageButton backBtn;
	/**
	 * Index equals the activity id: initValue adds the list entry then the map entry, so index 0
	 * matches ACTIVITY_LIST and index 1 matches ACTIVITY_MAP, which setActivityView relies on.
	 */
	private ArrayList<ActivityWidget> mActivityList;
	private FilterViewModel filterViewModel;
	public static final String SearchConditionModel_key = "SearchConditionModel.area";
	private ExpandTabView expandTabView;
	private ViewRent rentRl;
	private ViewFilter filterRl;
	private ViewRegion viewRegion;
	/**
	 * Order fixes the tab positions (0 region, 1 rent, 2 more filters); getPositon and the tab
	 * click handler both depend on it.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();
	public static final String LOG_AREA = "area";
	public static final String LOG_MAP = "map";
	public static final int ACTIVITY_MAP = 1;
	private static final int DURATION = 300;
	private static final float DEPTH = 0.0f;
	public static final int ACTIVITY_LIST = 0;
	/**
	 * Static, so one value is shared by every instance; onCreate resets it from activityType and
	 * sengLog uses it as the event label prefix.
	 */
	public static String LOG_TYPE = LOG_AREA;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_host);

		mActivityList = new ArrayList<ActivityWidget>();
		localActivityManager = getLocalActivityManager();

		// Defaults to the list view when the intent carries no "activityType" extra; any value
		// other than 0 or 1 leaves LOG_TYPE as it was before.
		activityType = this.getIntent().getIntExtra("activityType",
				ACTIVITY_LIST);
		if (activityType == ACTIVITY_MAP) {
			LOG_TYPE = LOG_MAP;
		} else if (activityType == ACTIVITY_LIST) {
			LOG_TYPE = LOG_AREA;
		}

		findViewsById();
		initListener();
		initValue();

		String isFirstSearchHost = RentafenApp.getInstance().sharedPreferencesUtil
				.getString("isFristSearchHost");

		// The first-run check treats a missing or empty stored flag as first use and stores "1",
		// so the automatic tab opening below happens once per saved preference.
		if (isFirstSearchHost == null || isFirstSearchHost.equals("")) {
			RentafenApp.getInstance().sharedPreferencesUtil.saveString(
					"isFristSearchHost", "1");
			View v =this.findViewById(R.id.activity_serarch_rl); 
			// Posting queues the tab selection and animation to run after onCreate returns, rather
			// than during creation.
			v.post(new Runnable() {
				@Override
				public void run() {
					expandTabView.selectedButton.setChecked(true);
					expandTabView.startAnimation();
				}
			});
		}
	}

	private void findViewsById() {
		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
		// All three panels get the same key so their selections land in the same FilterViewModel
		// that initValue loads.
		rentRl = new ViewRent(this, SearchConditionModel_key);
		filterRl = new ViewFilter(this, SearchConditionModel_key);
		viewRegion = new ViewRegion(this, SearchConditionModel_key);
		mViewArray.add(viewRegion);
		mViewArray.add(rentRl);
		mViewArray.add(filterRl);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("区域不限");
		mTextArray.add("租金");
		mTextArray.add("更多筛选");
		expandTabView.setValue(mTextArray, mViewArray);
		// These setTitle calls replace the default labels set just above with each panel's current
		// selection text.
		expandTabView.setTitle(viewRegion.getShowText(), 0);
		expandTabView.setTitle(rentRl.getShowText(), 1);
		expandTabView.setTitle(filterRl.getShowText(), 2);

		backBtn = (ImageButton) findViewById(R.id.search_back_btn);
		container = (ViewFlipper) findViewById(R.id.search_container);
		titleView = (TextView) findViewById(R.id.title_text);
	}

	/**
	 * Matches by reference, not equals, and returns -1 for a view not in mViewArray.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	private void onRefresh(View view, String showText) {
		// Collapses the open panel first; the refresh only runs when the tab's title actually
		// changes, so picking the same text again does nothing. Example: rent panel picks a new
		// range while tab 1 shows "租金", so position is 1, the title is replaced and the current
		// child refreshes.
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0&&!expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		    Activity currentActivity =getCurrentActivity();
		    if(currentActivity instanceof SearchListActivity){
		    	((SearchListActivity)currentActivity).onRefresh();
				// Only the visible child reloads now; the hidden sibling is marked so it can
				// reload when it is shown.
				RentafenApp.getInstance().setSearchMapNeedRefresh(true);
			}else if(currentActivity instanceof SearchMapActivity){
				((SearchMapActivity)currentActivity).onRefresh();
				RentafenApp.getInstance().setSearchListNeedRefresh(true);
			}
		}
	}

	private void initListener() {
		// Logs room number, rent type and source from the shared model before refreshing, choosing
		// the map or list event by activityType.
		filterRl.setOnSelectListener(new ViewFilter.OnSelectListener() {
			@Override
			public void getValue(String showText) {
				if (activityType == ACTIVITY_MAP) {
					ActionLogUtil.setActionEvent_hx_zz_jjr(
							ActionMap.UA_MAP_AREA_MORE_FILTER_YES,
							filterViewModel.getRoomnum() + "",
							filterViewModel.getRenttype() + "",
							filterViewModel.getFrom());
				} else {
					ActionLogUtil.setActionEvent_hx_zz_jjr(
							ActionMap.UA_LIST_AREA_MORE_FILTER_YES,
							filterViewModel.getRoomnum() + "",
							filterViewModel.getRenttype() + "",
							filterViewModel.getFrom());
				}
				onRefresh(filterRl, showText);
			}
		});
		viewRegion.setOnSelectListener(new ViewRegion.OnSelectListener() {

			@Override
			public void getValue(String showText) {
				onRefresh(viewRegion, showText);
			}

			@Override
			public void getLatLng(int type, String lat, String lng) {

			}
		});
		rentRl.setOnSelectListener(new ViewRent.OnSelectListener() {

			@Override
			public void getValue(Price price, String showText) {
				onRefresh(rentRl, showText);
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (activityType == ACTIVITY_MAP) {
					ActionLogUtil
							.setActionEvent(ActionMap.UA_MAP_AREA_RETURN);
				} else {
					ActionLogUtil
							.setActionEvent(ActionMap.UA_LIST_AREA_RETURN);
				}
				finish();
			}
		});

		// Positions 0 to 2 follow the mViewArray order; any other position logs nothing.
		expandTabView
				.setOnButtonClickListener(new ExpandTabView.OnButtonClickListener() {
					@Override
					public void onClick(int selectPosition) {
						if (selectPosition == 0) {
							sengLog("click_area_filter");
							if (activityType == ACTIVITY_MAP) {
								ActionLogUtil
										.setActionEvent(ActionMap.UA_MAP_AREA_AREA_FILTER);
							} else {
								ActionLogUtil
										.setActionEvent(ActionMap.UA_LIST_AREA_AREA_FILTER);
							}
						} else if (selectPosition == 1) {
							sengLog("click_money_filter");
							if (activityType == ACTIVITY_MAP) {
								ActionLogUtil
										.setActionEvent(ActionMap.UA_MAP_AREA_PRICE_FILTER);
							} else {
								ActionLogUtil
										.setActionEvent(ActionMap.UA_LIST_AREA_PRICE_FILTER);
							}
						} else if (selectPosition == 2) {
							sengLog("click_more_filter");
							if (activityType == ACTIVITY_MAP) {
								ActionLogUtil
										.setActionEvent(ActionMap.UA_MAP_AREA_MORE_FILTER);
							} else {
								ActionLogUtil
										.setActionEvent(ActionMap.UA_LIST_AREA_MORE_FILTER);
							}
						}
					}
				});

	}

	private void initValue() {
		filterViewModel = ModelManager.getFilterViewModel(SearchConditionModel_key);
		// A null city name gives the fixed title "搜索结果"; otherwise the city name is shown.
		if (filterViewModel.getCityName() == null) {
			titleView.setText("搜索结果");
		} else {
			titleView.setText(filterViewModel.getCityName());
		}

		// Cleared so a repeated call does not append duplicate entries and shift the indexes.
		mActivityList.clear();
		Intent intentSearchList = new Intent(this, SearchListActivity.class);
		ActivityWidget activityWidgetSearchList = new ActivityWidget(
				SearchListActivity.class, intentSearchList);
		mActivityList.add(activityWidgetSearchList);

		Intent intentSearchMap = new Intent(this, SearchMapActivity.class);
		ActivityWidget activityWidgetSearchMap = new ActivityWidget(
				SearchMapActivity.class, intentSearchMap);
		mActivityList.add(activityWidgetSearchMap);
		// Must follow both adds, since setActivityView indexes mActivityList by activityType.
		setActivityView(activityType);

		Display display = getWindowManager().getDefaultDisplay();
		// The screen center is the pivot for the 3D flip; for a 1080 by 1920 display that is (540,
		// 960).
		final float centerX = display.getWidth() / 2.0f;
		final float centerY = display.getHeight() / 2.0f;

		Rotate3dAnimation in = new Rotate3dAnimation(-90, 0, centerX, centerY,
				DEPTH, true);
		in.setInterpolator(AnimationUtils.loadInterpolator(this,
				android.R.anim.decelerate_interpolator));
		in.setDuration(DURATION);
		// The incoming view waits DURATION ms, so the outgoing view turns 0 to 90 degrees during
		// the first 300 ms and the incoming view turns -90 to 0 during the next 300 ms.
		in.setStartOffset(DURATION);

		Rotate3dAnimation out = new Rotate3dAnimation(0, 90, centerX, centerY,
				DEPTH, true);
		out.setDuration(DURATION);
		out.setInterpolator(AnimationUtils.loadInterpolator(this,
				android.R.anim.decelerate_interpolator));
		container.setInAnimation(in);
		container.setOutAnimation(out);
	}

	@Override
	public void setActivityView(int activityId) {
		if (null != mActivityList && mActivityList.size() > 0) {
			ActivityWidget activityWidget = mActivityList.get(activityId);
			Window w = localActivityManager
					.startActivity(activityWidget.className.getName(),
							activityWidget.intent);
			android.view.View wd = w.getDecorView();
			if (wd.getParent() == null)
				container.addView(wd, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
			if (container.getChildCount() > 1) {
				container.showNext();
			}
			// Registers this activity with the map child so its community choices reach update.
			if (getLocalActivityManager()
					.getActivity(activityWidget.className.getName()) instanceof SearchMapActivity) {
				((SearchMapActivity) getLocalActivityManager().getActivity(
						activityWidget.className.getName()))
						.setOnUpdateEaraListener(this);
			}
		}
		// Closes any open filter panel after switching.
		expandTabView.onPressBack();
	}

	/**
	 * Pairs the class, whose name is the LocalActivityManager id, with the intent used to start
	 * it.
	 */
	private class ActivityWidget {
		Class<?> className;
		Intent intent;

		public ActivityWidget(Class<?> className, Intent intent) {
			this.className = className;
			this.intent = intent;
		}
	}

	@Override
	public void onBackPressed() {
		// A true result from onPressBack keeps the activity open; false finishes it.
		if (!expandTabView.onPressBack()) {
			finish();
		}
	}

	@Override
	public void update(Community community) {
		// Acts only when area, block and a non-empty block name are all present. It sets tab 0 to
		// the block name, builds a Region from the area id, the community's coordinates and
		// address, and stores area, block and search type 3 in the shared model without refreshing
		// either child.
		if (community != null) {
			if (community.getArea() != null && community.getBlock() != null
					&& community.getBlock().getName() != null
					&& !community.getBlock().getName().equals("")) {
				expandTabView.setTitle(community.getBlock().getName() + "", 0);
				Region region = new Region();
				region.setId(community.getArea().getId() + "");
				region.setLat(community.getLat() + "");
				region.setLng(community.getLng() + "");
				region.setName(community.getAddress());
				filterViewModel.setArea(region);
				filterViewModel.setBlock(community.getBlock());
				viewRegion.updateShowText(community.getArea().getName(),
						community.getBlock().getName());
				filterViewModel
						.setSearchInListType((byte) 3);
			}
		}
	}
	private void sengLog(String event) {
		// The label combines LOG_TYPE with the mode; because onCreate sets LOG_TYPE from
		// activityType, the map mode gives "map_map" and the list mode gives "area_list".
		if (activityType == ACTIVITY_MAP) {
			LogUtil.setEvent(this, event, LOG_TYPE + "_" + LOG_MAP);
		} else {
			LogUtil.setEvent(this, event, LOG_TYPE + "_list");
		}
	}
}

/*
 * Hosts the list and map search-result activities as child windows inside a ViewFlipper and puts a
 * three-tab filter bar above them. Each filter tab writes into one FilterViewModel that is shared
 * by key, and the tab views read the same key. When a selection changes a tab title, only the
 * child activity now shown reloads at once. The other child is flagged through RentafenApp so it
 * reloads later. onCreate must find the views, then build the tabs and children in initValue, then
 * attach the listeners, because the listeners need the tab views that initValue creates.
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

import com.alibaba.fastjson.JSON;
import com.rentafen.android.haozu.ActionMap;
import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.map.baidu.AutoCompleteMapActivity;
import com.rentafen.android.haozu.model.FilterViewModel;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.CustomSearchData;
import com.rentafen.android.haozu.model.entity.Price;
import com.rentafen.android.haozu.util.ActionLogUtil;
import com.rentafen.android.haozu.util.LogUtil;
import com.rentafen.android.haozu.view.animation.Rotate3dAnimation;
import com.rentafen.android.haozu.view.filterview.ExpandTabView;
import com.rentafen.android.haozu.view.filterview.ViewFilter;
import com.rentafen.android.haozu.view.filterview.ViewHistoryKeyword;
import com.rentafen.android.haozu.view.filterview.ViewRent;

import java.util.ArrayList;

//搜索结果宿主页，用来切换具体搜索页面（地图和列表）
public class AutoCompleteHostActivity extends BaseActivityGroup {

	/**
	 * The order of this list sets the tab positions: 0 is the keyword history, 1 is rent and 2 is
	 * more filters. getPositon and the position checks in the button listener rely on this order.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private FilterViewModel filterViewModel;

	private ImageButton backBtn;
	private ViewFlipper container;
	private TextView autoSearchView;

	private ViewRent rentRl;
	private ViewFilter filterRl;
	private ViewHistoryKeyword viewHistoryKeyword;

	/**
	 * Starts empty. It is set from the launch intent or from a history selection, and it is shown
	 * in both the search box and tab 0.
	 */
	private String keyword = "";

	/**
	 * These are indices into mActivityList, which initValue fills in this order, so activityType
	 * must be one of them.
	 */
	public static final int ACTIVITY_LIST = 0; // 列表
	public static final int ACTIVITY_MAP = 1; // 地图

	private ExpandTabView expandTabView;

	private LocalActivityManager localActivityManager;
	private ArrayList<ActivityWidget> mActivityList;

	/**
	 * Pairs a child activity class with its launch intent. setActivityView uses the class name as
	 * the LocalActivityManager id.
	 */
	private class ActivityWidget {
		Class<?> className;
		Intent intent;

		public ActivityWidget(Class<?> className, Intent intent) {
			super();
			this.className = className;
			this.intent = intent;
		}

	}

	/**
	 * The key that fetches the shared FilterViewModel. ViewRent and ViewFilter get the same key,
	 * so all three work on one set of search conditions.
	 */
	public static final String SearchConditionModel_key = "SearchConditionModel.AutoComplete";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_complete_host);
		mActivityList = new ArrayList<ActivityWidget>();
		localActivityManager = getLocalActivityManager();
		// Falls back to the list page when the extra is absent.
		activityType = getIntent().getIntExtra("activityType", ACTIVITY_LIST);
		findViewsById();
		initValue();
		initListener();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Runs when this activity is reused for a new keyword. It updates the box, the history
		// selection and tab 0's title, since getPositon(viewHistoryKeyword) returns 0.
		if (intent.hasExtra("keyword")) {
			String keyword = intent.getStringExtra("keyword");
			autoSearchView.setText(keyword);
			viewHistoryKeyword.setSelectPositionReloadData(keyword);
			expandTabView.setTitle(keyword, getPositon(viewHistoryKeyword));
		}

	}

	private void findViewsById() {
		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
		backBtn = (ImageButton) findViewById(R.id.auto_back_btn);
		container = (ViewFlipper) findViewById(R.id.auto_container);
		autoSearchView = (TextView) findViewById(R.id.auto_search);
	}

	private void initListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logs which page the user left from before closing the host.
				if (activityType == ACTIVITY_MAP) {// 地图页面
					ActionLogUtil.setActionEvent(ActionMap.UA_MAP_SEARCH_RETURN);
				} else {// 列表页面
					ActionLogUtil.setActionEvent(ActionMap.UA_LIST_SEARCH_RETURN);
				}
				finish();
			}
		});

		autoSearchView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes any open tab popup before opening the keyword search screen.
				expandTabView.onPressBack();
				sengLog("click_search_box");
				ActionLogUtil.setActionEvent(ActionMap.UA_LIST_SEARCH_SEARCH);
				Intent i = new Intent(AutoCompleteHostActivity.this,
						AutoCompleteActivity.class);
				startActivity(i);
			}
		});

		expandTabView
				.setOnButtonClickListener(new ExpandTabView.OnButtonClickListener() {

					@Override
					public void onClick(int selectPosition) {
						// Positions follow the mViewArray order. Any other position logs nothing.
						if (selectPosition == 0) {
							sengLog("click_search_filter");
							if (activityType == ACTIVITY_MAP) {// 地图页面
								ActionLogUtil.setActionEvent(ActionMap.UA_MAP_SEARCH_AREA_FILTER);
							} else {
								ActionLogUtil.setActionEvent(ActionMap.UA_LIST_SEARCH_AREA_FILTER);
							}

						} else if (selectPosition == 1) {
							sengLog("click_money_filter");
							if (activityType == ACTIVITY_MAP) {// 地图页面
								ActionLogUtil.setActionEvent(ActionMap.UA_MAP_SEARCH_PRICE_FILTER);
							} else {
								ActionLogUtil.setActionEvent(ActionMap.UA_LIST_SEARCH_PRICE_FILTER);
							}
						} else if (selectPosition == 2) {
							sengLog("click_more_filter");
							if (activityType == ACTIVITY_MAP) {// 地图页面
								ActionLogUtil.setActionEvent(ActionMap.UA_MAP_SEARCH_MORE_FILTER);
							} else {
								ActionLogUtil.setActionEvent(ActionMap.UA_LIST_SEARCH_MORE_FILTER);
							}
						}

					}

				});

		filterRl.setOnSelectListener(new ViewFilter.OnSelectListener() {

			@Override
			public void getValue(String showText) {
				if (activityType == ACTIVITY_MAP) {// 地图页面

					// Sends the chosen room count, rent type and source with the confirm event,
					// then refreshes.
					ActionLogUtil.setActionEvent_hx_zz_jjr(ActionMap.UA_MAP_SEARCH_MORE_FILTER_YES, filterViewModel.getRoomnum()+"",filterViewModel.getRenttype()+"",filterViewModel.getFrom());

				} else {

					ActionLogUtil.setActionEvent_hx_zz_jjr(ActionMap.UA_LIST_SEARCH_MORE_FILTER_YES, filterViewModel.getRoomnum()+"",filterViewModel.getRenttype()+"",filterViewModel.getFrom());

				}
				onRefresh(filterRl, showText);
			}
		});

		viewHistoryKeyword
				.setOnSelectListener(new ViewHistoryKeyword.OnSelectListener() {

					@Override
					public void getValue(String historyValue, String showText) {

						// historyValue holds JSON for a CustomSearchData. A parse failure is
						// swallowed, so the keyword below still updates.
						if (historyValue != null && showText != null) {
							try {
								CustomSearchData customSearchData = JSON
										.parseObject(historyValue,
												CustomSearchData.class);
								filterViewModel
										.setCustomSearchData(customSearchData);
							} catch (Exception e) {
							}
						}

						// Both values must be non-null, or the selection changes nothing.
						if (historyValue != null && showText != null) {
							keyword = showText;
							autoSearchView.setText(keyword);
							onRefresh(viewHistoryKeyword, showText);

						}
					}
				});

		rentRl.setOnSelectListener(new ViewRent.OnSelectListener() {

			@Override
			public void getValue(Price price, String showText) {
				onRefresh(rentRl, showText);
			}
		});
	}

	/**
	 * Matches by reference, not equals. For example, getPositon(rentRl) returns 1, and a view that
	 * is not a tab returns -1.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Always closes the open popup. It reloads only when the chosen text differs from the tab's
	 * current title. For example, picking a rent whose text already titles tab 1 triggers no
	 * reload. The visible child refreshes now and the hidden one is marked to refresh later.
	 */
	private void onRefresh(View view, String showText) {
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);

			Activity currentActivity = getCurrentActivity();
			if (currentActivity instanceof AutoCompleteListActivity) {
				((AutoCompleteListActivity) currentActivity).onRefresh();
				// 通知地图页面创建获刷新
				RentafenApp.getInstance().setSearchMapNeedRefresh(true);

			} else if (currentActivity instanceof AutoCompleteMapActivity) {
				((AutoCompleteMapActivity) currentActivity).onRefresh();
				// 通知列表页面创建获刷新
				RentafenApp.getInstance().setSearchListNeedRefresh(true);

			}
		}
	}

	private void initValue() {
		// 获取搜索条件
		filterViewModel = ModelManager.getFilterViewModel(SearchConditionModel_key);

		// 获取传递过来的"地铁站"等key值
		Intent intent = getIntent();
		// For example, a subway station name passed in by the caller becomes the initial keyword.
		if (intent.hasExtra("keyword")) {
			keyword = intent.getStringExtra("keyword");
			autoSearchView.setText(keyword);
		}

		// Cleared so that the indices stay 0 for the list and 1 for the map.
		mActivityList.clear();
		Intent intentSearchList = new Intent(this,
				AutoCompleteListActivity.class);
		ActivityWidget activityWidgetSearchList = new ActivityWidget(
				AutoCompleteListActivity.class, intentSearchList);
		mActivityList.add(activityWidgetSearchList);

		Intent intentSearchMap = new Intent(this,
				AutoCompleteMapActivity.class);
		ActivityWidget activityWidgetSearchMap = new ActivityWidget(
				AutoCompleteMapActivity.class, intentSearchMap);
		mActivityList.add(activityWidgetSearchMap);
		// This works before the tabs exist, because findViewsById has already set expandTabView,
		// which setActivityView needs.
		setActivityView(activityType);

		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
		viewHistoryKeyword = new ViewHistoryKeyword(this);
		// Preselects the history entry that matches the incoming keyword before the tab is added.
		viewHistoryKeyword.setSelectPosition(keyword);
		rentRl = new ViewRent(this, SearchConditionModel_key);
		filterRl = new ViewFilter(this, SearchConditionModel_key);

		// 获取视图
		mViewArray.add(viewHistoryKeyword); // 历史关键字筛选数据
		mViewArray.add(rentRl); // 租金数据
		mViewArray.add(filterRl); // 筛选数据

		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("距离");
		mTextArray.add("租金");
		mTextArray.add("更多筛选");
		// The labels match mViewArray by index. The setTitle calls below then replace them with
		// the current values.
		expandTabView.setValue(mTextArray, mViewArray);
		expandTabView.setTitle(keyword, 0);
		expandTabView.setTitle(rentRl.getShowText(), 1);
		expandTabView.setTitle(filterRl.getShowText(), 2);

		// 实现动画功能-切换动画
		Display display = getWindowManager().getDefaultDisplay();
		// The rotation pivots on the screen centre. A 1080×1920 display gives a pivot of 540 by
		// 960.
		float centerX = display.getWidth() / 2.0f;
		float centerY = display.getHeight() / 2.0f;
		// The incoming page turns from -90° to 0°, but only after a 300 ms offset. This lets the
		// outgoing turn from 0° to 90° finish first, so one switch takes 600 ms in all.
		Rotate3dAnimation rotateInAnimation = new Rotate3dAnimation(-90, 0,
				centerX, centerY, DEPTH, true);
		rotateInAnimation.setInterpolator(AnimationUtils.loadInterpolator(this,
				android.R.anim.decelerate_interpolator));
		rotateInAnimation.setDuration(DURATION);
		rotateInAnimation.setStartOffset(DURATION);

		Rotate3dAnimation rotateOutAnimation = new Rotate3dAnimation(0, 90,
				centerX, centerY, DEPTH, true);
		rotateOutAnimation.setDuration(DURATION);
		rotateOutAnimation.setInterpolator(AnimationUtils.loadInterpolator(
				this, android.R.anim.decelerate_interpolator));
		container.setInAnimation(rotateInAnimation); // 为ViewFlipper指定切入时的动画
		container.setOutAnimation(rotateOutAnimation); // 指定切出时的动画
	}

	private static final int DURATION = 300;
	private static final float DEPTH = 0f;

	/**
	 * Starts the child, or brings back the existing one, through LocalActivityManager. Its decor
	 * view is added only the first time, when it has no parent. showNext runs only once there are
	 * two children, so with list and map it alternates between them. Example: the list starts as
	 * the only child, so there is no flip. A later call for the map adds a second child, and
	 * showNext shows it.
	 */
	@Override
	public void setActivityView(int activityId) {
		expandTabView.onPressBack();
		if (mActivityList != null && mActivityList.size() > 0) {
			ActivityWidget activityWidget = mActivityList.get(activityId);
			Window window = localActivityManager.startActivity(
					activityWidget.className.getName(), activityWidget.intent);
			View view = window.getDecorView();
			if (view.getParent() == null) {
				container.addView(view, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			if (container.getChildCount() > 1)
				container.showNext();
		}
	}

	@Override
	public void onBackPressed() {
		// onPressBack reports whether it closed a popup. The activity finishes only when there was
		// nothing to close.
		if (!expandTabView.onPressBack()) {
			finish();
		}
	}

	/**
	 * Tags each event with the page it came from, "search_map" or "search_list".
	 */
	private void sengLog(String ctm) {
		if (activityType == ACTIVITY_MAP) {// 地图页面
			LogUtil.setEvent(this, ctm, "search_map");
		} else {
			LogUtil.setEvent(this, ctm, "search_list");
		}
	}

}

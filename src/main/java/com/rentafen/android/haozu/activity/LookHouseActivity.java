/*
 * Shows a paged list of rental properties for the selected city, 15 per request, with
 * pull-to-refresh, loading the next page on scroll, and a footer that switches between more,
 * loading, hidden and all-loaded states. A first page goes through setDataToListView or onRefresh
 * into getData, whose task calls getPropertyList and replaces mListData. Later pages go from the
 * scroll listener through startRequestForMoreData into DataLoadTask, which appends to it.
 * getPropertyList reads mListPageNumInList on a worker thread and writes sLastTotal, so the page
 * number must be set before a task starts. The nearby button asks for a location, and the callback
 * compares the located city with the selected one.
 */
package com.rentafen.android.haozu.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.rentafen.android.haozu.ActionMap;
import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.map.baidu.MapMapActivity;
import com.rentafen.android.haozu.fragment.HuoDongFragment;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.Property;
import com.rentafen.android.haozu.model.entity.ZuFangList;
import com.rentafen.android.haozu.service.HaozuLocationService;
import com.rentafen.android.haozu.util.ActionLogUtil;
import com.rentafen.android.haozu.util.ActivityUtil;
import com.rentafen.android.haozu.util.AppCommonUtil;
import com.rentafen.android.haozu.util.DialogBoxUtil;
import com.rentafen.android.haozu.util.LogUtil;
import com.rentafen.android.haozu.util.MathUtil;
import com.rentafen.android.haozu.util.SharedPreferencesUtil;
import com.rentafen.android.haozu.util.TimeConversion;
import com.rentafen.android.haozu.util.ToolUtil;
import com.rentafen.android.haozu.view.MyDialog;
import com.rentafen.android.haozu.view.MyToastView;
import com.rentafen.android.haozu.view.adapter.FindHouseListAdapter;
import com.rentafen.android.haozu.view.animation.UpAndDownAnimation;
import com.rentafen.android.haozu.view.listview.LookHouseListView;
import com.rentafen.android.haozu.view.listview.RefreshListView;
import com.rentafen.zufang.api.utils.ApiClient;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKTransitRoutePlan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LookHouseActivity extends FragmentActivity {
	
	/**
	 * Footer states that showFooterView switches between.
	 */
	private enum FooterView{MORE, LOADING, HIDE_ALL,NO_MORE_DATA};
	
	/**
	 * Any code can set this flag; onResume clears it and reloads the list from page 1.
	 */
	public static boolean goodHouseNeedFresh = false;
	/**
	 * Y of the last touch point taken as a reference, used to tell swipe direction.
	 */
	private float eventY = 0;
	/**
	 * Chooses the branch of onLocationGeoPoint: true means the fix follows a tap on the nearby
	 * button. It is reset only in that branch, after a valid city is found.
	 */
	private boolean isOnLookhouseNearby = false;
	private LinearLayout lookhouseGroup;
	private LinearLayout lookhouseTitle;
	private TextView lookhouseNearby;
	private TextView lookhouseArea;
	private TextView lookhouseMap;
	private TextView lookhouseCity;
	private TextView lookhouseSearch;
	private ProgressBar progressBar;
	private ImageView noDataImageView;
	private HaozuLocationService haozuLocationService;
	private LookHouseListView mListView;
	private FindHouseListAdapter mListItemAdapter;// 主页面列表适配器

	private List<Property> mListData;
	private MyToastView myToastView;
	private MyDialog myDialog;
	private UpAndDownAnimation upAndDownAnimation;
	private RelativeLayout mFooterViewLoading; //底部loading
	private DataLoadTask mDataLoadTask;
	/**
	 * Request code passed when opening the city selection screen.
	 */
	private int CHANGECITY = 1;
	/**
	 * Total count from the last successful response; moreDataAvailable compares the loaded pages
	 * against it.
	 */
	private int sLastTotal = 0; // 当前条件下的房源总数
	/**
	 * Stops the scroll listener from starting another page while one is in flight; it is cleared
	 * on success, on failure and when there is no network.
	 */
	private boolean loadingNextPage = false;
	/**
	 * One-based page; the request offset is (page - 1) * 15, so page 3 asks from offset 30.
	 */
	private int mListPageNumInList = 1; //主页面下拉加载时控制页码的变量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initValue needs the views found first, initListener needs the adapter and
		// footer made in initValue, and loading starts last.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lookhouse);
		AppCommonUtil.getUpdate(this, true);
		findViewsById();
		initValue();
		initListener();
		setDataToListView();
	}

	@Override
	protected void onPause() {
		// Location updates stop while the screen is not in front; the nearby button requests them
		// again.
		ActionLogUtil.setActionEvent_dt(ActionMap.UA_TAB_HOME_OFFVIEW);
		haozuLocationService.removeLocationListener();
		super.onPause();
		if (null != myToastView)
			myToastView.dismiss();
	}

	@Override
	protected void onResume() {
		ActionLogUtil.setActionEvent_ot(ActionMap.UA_TAB_HOME_ONVIEW);
		// Scrolling may have hidden the header group, so it is shown again on return.
		if (upAndDownAnimation.isVisible == false) {
			upAndDownAnimation.showView();
		}

		// 需要刷新时，重新加载房屋列表
		if (goodHouseNeedFresh) {
			goodHouseNeedFresh = false;
			// The list is cleared and the adapter notified before reloading, so stale rows do not
			// stay on screen during the request.
			mListData.clear();
			mListItemAdapter.notifyDataSetChanged();
			mListPageNumInList = 1;
			showFooterView(FooterView.HIDE_ALL);
			setDataToListView();
		}
		
		lookhouseCity.setText("" + ModelManager.getSearchModel().getCityName());
		super.onResume();
	}
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rtn;
		// When hosted inside a parent activity, the back key goes to the parent and is consumed
		// here.
		if (keyCode == KeyEvent.KEYCODE_BACK && getParent() != null) {
			getParent().onKeyDown(keyCode, event);
			rtn = true;
		} else
			rtn = super.onKeyDown(keyCode, event);
		return rtn;
	}

	private void findViewsById() {
		lookhouseTitle = (LinearLayout) findViewById(R.id.lookhouse_title);
		
		mListView = (LookHouseListView) findViewById(R.id.lookhouse_list);
		
		lookhouseNearby = (TextView) findViewById(R.id.lookhouse_nearby);
		lookhouseArea = (TextView) findViewById(R.id.lookhouse_area);
		lookhouseMap = (TextView) findViewById(R.id.lookhouse_map);
		lookhouseGroup = (LinearLayout) findViewById(R.id.lookhouse_group_ll);
		lookhouseCity = (TextView) findViewById(R.id.lookhouse_city);
		lookhouseSearch = (TextView) findViewById(R.id.lookhouse_search);

		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		noDataImageView = (ImageView) findViewById(R.id.nodata);

		// Both touch listeners return false, so they never consume the touch and the click
		// listeners still fire.
		lookhouseArea.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		lookhouseMap.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		
		// Keeps the title bar drawn above the list, which sits under it in the layout.
		lookhouseTitle.bringToFront();
	}

	private void initValue() {
		
		// 获取活动
		getSupportFragmentManager().beginTransaction().add(R.id.huodong_headview, new HuoDongFragment()).commit();

		// 初始化主页面列表
		mListData = new ArrayList<Property>();
		// The adapter wraps mListData itself, so every later change to that list is followed by
		// notifyDataSetChanged.
		mListItemAdapter = new FindHouseListAdapter(LookHouseActivity.this,
				mListData, mListView);
		mListView.setAdapter(mListItemAdapter);
		// 初始化底部悬浮提示框
		myToastView = new MyToastView(this);
		myToastView.bingView((RelativeLayout) findViewById(R.id.lookhouse_main_layout));

		upAndDownAnimation = new UpAndDownAnimation(
				LookHouseActivity.this, lookhouseGroup);
		
		// Inflated with no parent; initListener attaches it with addFooterView.
		mFooterViewLoading = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.view_list_view_loading, null);
	}

	private void initListener() {
		// 无数据时点击此图片刷新列表
		noDataImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Page 1 gives offset 0, so the reload starts from the first page.
				mListPageNumInList = 1; //把列表的页码重置为1
				setDataToListView();
			}
		});

		// 点击城市按钮跳转到城市选择列表
		lookhouseCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.setEvent(LookHouseActivity.this, "click_citychange", "home_prop");
				ActionLogUtil.setActionEvent(ActionMap.UA_TAB_HOME_CITYCHANGE);
				Intent intent = new Intent(LookHouseActivity.this,
						SelectCityActivity.class);
				startActivityForResult(intent, CHANGECITY);
			}
		});

		// 点击搜索框跳转到模糊搜索
		lookhouseSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.setEvent(LookHouseActivity.this, "click_search_box", "home_prop");
				ActionLogUtil.setActionEvent(ActionMap.UA_TAB_HOME_SEARCH);
				Intent intent = new Intent(LookHouseActivity.this,AutoCompleteActivity.class);
				startActivity(intent);
			}
		});

		// 初始化定位组件，并添加监听
		haozuLocationService = new HaozuLocationService(getApplicationContext());
		// Location results come back through this listener, both for the nearby button and for the
		// city-switch prompt.
		haozuLocationService
				.setOnLocationManagerListener(new HaozuLocationService.LocationManagerListener() {
					@Override
					public void onLocationGeoPoint(double la, double lo) {
						// Fixes that arrive after the activity has begun finishing are ignored.
						if(LookHouseActivity.this == null || LookHouseActivity.this.isFinishing()){
							return;
						}
						
						myToastView.dismiss();// 关闭定位提示框
						String city = HaozuLocationService.libGetCityId();
						// A zero latitude or longitude, or a city id of "-1", counts as a failed
						// fix.
						if ((la == 0 || lo == 0) || (city.equals("-1"))) {// 没有获取到正确的定位
							String hintText = "无法定位附近位置，请选择区域找房";
							
							// All three branches show the same hint; only the logged event name
							// depends on location support and network state.
							if (AppCommonUtil.isSupportLocation()) {
								LogUtil.setEvent(LookHouseActivity.this, "locate_fail_gps_no", "home_prop");
							} else {
								if (AppCommonUtil.isNetworkAvailable(LookHouseActivity.this)) {
									LogUtil.setEvent(LookHouseActivity.this, "locate_fail_gps_fail", "home_prop");
									hintText = "无法定位附近位置，请选择区域找房";
								} else {
									LogUtil.setEvent(LookHouseActivity.this, "locate_other_fail", "home_prop");
									hintText = "无法定位附近位置，请选择区域找房";
								}
							}
							myToastView.setText(hintText);
							myToastView.show(3000);
							return;
						}

						if(city != null){
							
							// The located city goes into the Nearby filter model whichever branch
							// follows.
							ModelManager.getFilterViewModel("SearchConditionModel.Nearby").setCityId(city);
							// Fix not started by the nearby button: if the located city differs
							// from the selected one, offer a switch, at most once per stored day
							// value.
							if (!isOnLookhouseNearby) {
								if(WelcomeActivity.isFirst){
									return;
								}								
								String hintcity = HaozuLocationService.getCityName();
								if (!city.equals(ModelManager.getSearchModel().getCityId())) {
									if(hintcity == null) return;
									if(isShowChangeDailog()) {
										SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil();
										int today= TimeConversion.getDateInt(""+System.currentTimeMillis());
										// Today's value is saved before the dialog shows, so
										// isShowChangeDailog returns false for later fixes with
										// the same value.
										preferencesUtil.saveInt("isShowChangeDailog", today);
										
										myDialog = new MyDialog(LookHouseActivity.this, getResources().getString(R.string.near_dialog_title), "当前定位到的城市是" + hintcity + "，是否切换城市？");
										myDialog.show();
										myDialog.setOkBtnText("切换至" + hintcity);
										myDialog.setCancelBtnText("取消");
										final String cityId = city;
										myDialog.setOkBtnOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// Switching writes the location into the search
												// model, copies the city id into the Map,
												// AutoComplete and area filter models, then reloads
												// the list for the new city.
												saveData2Model(""+ HaozuLocationService.libGetLat(), ""+ HaozuLocationService.libGetLng(),cityId,HaozuLocationService.getCityName());
												
												ModelManager.getFilterViewModel("SearchConditionModel.Map").setCityId(cityId);
												ModelManager.getFilterViewModel("SearchConditionModel.AutoComplete").setCityId(cityId);
												ModelManager.getFilterViewModel("SearchConditionModel.area").setCityId(cityId);
												
												myDialog.dismiss();
												
												refreshData();
											}
										});
										myDialog.showDefaultCancelBtn();
									}
								}
							} else {
								// Nearby-button fix: the flag is cleared so later fixes take the
								// prompt branch again.
								isOnLookhouseNearby = false;
								// Different city: the OK button switches city and opens the nearby
								// list; cancel opens the area search for the current city.
								if (!city.equals(ModelManager.getSearchModel().getCityId())) { // 定位城市与当前选择的城市不同
	
									myDialog = new MyDialog(LookHouseActivity.this, getResources().getString(R.string.near_dialog_title), "当前选择的城市是"  + ModelManager.getSearchModel().getCityName() + "，附近功能不可用，您可以选择");
									myDialog.show();
									myDialog.setOkBtnText("切换至" + HaozuLocationService.getCityName());
									myDialog.setCancelBtnText("去" + ModelManager.getSearchModel().getCityName() + "区域");
									final String cityId = city;
									myDialog.setOkBtnOnClickListener(new View.OnClickListener() {
										@Override
											public void onClick(View v) {
												LogUtil.setEvent(LookHouseActivity.this, "click_located_city", "nearby_change_box");
												saveData2Model(""+ HaozuLocationService.libGetLat(), ""+ HaozuLocationService.libGetLng(), cityId, HaozuLocationService.getCityName());
												ModelManager.getFilterViewModel("SearchConditionModel.Map").setCityId(cityId);
												ModelManager.getFilterViewModel("SearchConditionModel.AutoComplete").setCityId(cityId);
												ModelManager.getFilterViewModel("SearchConditionModel.area").setCityId(cityId);
												Intent intent = new Intent(LookHouseActivity.this,NearByHostActivity.class);
												intent.putExtra("activityType", NearByHostActivity.ACTIVITY_LIST);
												startActivity(intent);
												myDialog.dismiss();
												refreshData();
											}
									});

									myDialog.setCancelBtnOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											LogUtil.setEvent(LookHouseActivity.this, "click_selected_city", "nearby_change_box");
											Intent intent = new Intent(LookHouseActivity.this, SearchHostActivity.class);
											intent.putExtra("activityType", SearchHostActivity.ACTIVITY_LIST);
											startActivity(intent);
											myDialog.dismiss();
										}
									});
								} else {
								// Same city: the nearby map is flagged for refresh and the nearby
								// list opens directly.
								RentafenApp.getInstance().setNearbyMapNeedRefresh(true);
									ToolUtil.log("定位成功，跳转到NearByHostActivity");
									// 定位成功，且当前选择的城市和定位的城市相同时跳转到附近页面
									Intent intent = new Intent(LookHouseActivity.this, NearByHostActivity.class);
									intent.putExtra("activityType", NearByHostActivity.ACTIVITY_LIST);
									startActivity(intent);
								}
							}
						}
					}

					@Override
					public void onLocationAddress(String city,
							String address) {}

					@Override
					public void onGetPoiResult(MKPoiResult res) {
					}

					@Override
					public void onLocationPlan(MKTransitRoutePlan result) {}
				});

		// 当点击附近按钮时定位
		lookhouseNearby.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.setEvent(LookHouseActivity.this, "click_nearby", "home_prop");
				ActionLogUtil.setActionEvent(ActionMap.UA_TAB_HOME_NEARBY);
				myToastView.setText("正在定位...");
				// Shown with a maximum duration, so it stays until the location callback or
				// onPause dismisses it.
				myToastView.show(Integer.MAX_VALUE);
				// Set before requesting the location so that the callback takes the nearby branch.
				isOnLookhouseNearby = true;
				haozuLocationService.requestLocationListener();
			}
		});

		//点击区域的按钮
		lookhouseArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.setEvent(LookHouseActivity.this, "click_area", "home_prop");
				ActionLogUtil.setActionEvent(ActionMap.UA_TAB_HOME_AREA);
				Intent intent = new Intent(LookHouseActivity.this,
						SearchHostActivity.class);
				intent.putExtra("activityType", SearchHostActivity.ACTIVITY_LIST);
				startActivity(intent);
			}
		});
		
		lookhouseMap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogUtil.setEvent(LookHouseActivity.this, "click_map", "home_prop");
				ActionLogUtil.setActionEvent(ActionMap.UA_TAB_HOME_MAP);
				Intent intent = new Intent(LookHouseActivity.this,
						MapMapActivity.class);
				startActivity(intent);
			}
		});
		
		// Swiping shows or hides the header group. A finger moving down by more than 2px shows it;
		// moving up by more than 2px hides it only once the list is past its first row or that
		// row's top is above -80dp. eventY changes only when a branch acts, so small moves add up:
		// from 100 to 97 the difference is 3, and the header hides. Returning false lets the list
		// scroll normally.
		mListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				float newY = event.getY();
				if (action == MotionEvent.ACTION_MOVE) {
			
					if (eventY - newY < -2) {
						// 上滑
						if (upAndDownAnimation.isVisible == false) {
							upAndDownAnimation.showView();

						}
						eventY = newY;
					} else if (eventY - newY > 2) {
						if (((mListView.getChildAt(0).getTop() < -MathUtil.dipToPx(getWindow().getWindowManager(), 80))&&mListView.getFirstVisiblePosition() == 0)||mListView.getFirstVisiblePosition() > 0) {
						// 下滑
						if (upAndDownAnimation.isVisible == true) {
							upAndDownAnimation.hideView();
						}
						eventY = newY;
						}
					}
				} else {
					if (action == MotionEvent.ACTION_DOWN) {
						eventY = newY;
					}
				}
				return false;
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long id) {
						// Positions at or past the adapter count are ignored.
						if (mListView == null
								|| mListView.getCount() <= position)
							return;
						ActionLogUtil.setActionEvent(ActionMap.UA_TAB_HOME_PROP);
						Property property = (Property) mListView
								.getItemAtPosition(position);
						if (property != null) {
							LogUtil.setEvent(LookHouseActivity.this, "click_prop", "home_prop");

							// The property is wrapped as {"property": ...} and passed as
							// detailJson, with a source tag as bp.
							String detailJson = "{\"property\":"
									+ JSON
											.toJSONString(property) + "}";

							ActivityUtil.getInstance().startActivity(
									LookHouseActivity.this,
									HouseDetailActivity.class, new String[] {
											"detailJson", "bp" },
									new String[] { detailJson, ActionMap.LOOK_GOOD_HOUSE });
						}
					}
				});
		
		mListView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			
			// Pull-to-refresh calls getData directly with page 1 and keeps the centre progress bar
			// hidden.
			@Override
			public void onRefresh() {	
				ActionLogUtil.setActionEvent(ActionMap.UA_TAB_HOME_PULL_REFRESH);
				mListPageNumInList = 1;
				progressBar.setVisibility(View.GONE);
				getData();
			}
		});
		
		//列表页面滚动监听
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 15 must match the limit sent in getPropertyList.
					int pageLinesLimit = 15; //当前每页显示的房源数量，要与api获取的一致
					// 15 * 1 / 3 is 5 in integer math.
					int lastVisiblePositionLimit = pageLinesLimit * 1/3;//最后可见界面的判断参数
					
					int indexThird;
					// With 31 items, indexThird is 26, so a last visible position of 27 or more
					// starts the next page. With 5 or fewer items it is the last index.
					if(view.getCount() > lastVisiblePositionLimit) {
						indexThird = view.getCount() - lastVisiblePositionLimit;
					} else {
						indexThird = view.getCount() - 1;
					}
					// A page is fetched only if more data exists, no DataLoadTask is running and
					// no page is pending; the page is raised before the request because
					// getPropertyList reads it.
					if (view.getLastVisiblePosition() > indexThird && moreDataAvailable() && (mDataLoadTask == null || mDataLoadTask.getStatus() != AsyncTask.Status.RUNNING) && loadingNextPage == false) {
						loadingNextPage = true;
						mListPageNumInList++;
						startRequestForMoreData();
					}
					// At the very end with nothing more to load, the header group is shown again.
					if (view.getLastVisiblePosition() == view.getCount()- 1  && !moreDataAvailable()
							&& (mDataLoadTask == null || mDataLoadTask.getStatus() != AsyncTask.Status.RUNNING)) {
						if (upAndDownAnimation.isVisible == false) {
							upAndDownAnimation.showView();
						}
					}
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Passes scroll positions on to the list view's own onScroll handler.
				mListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		
		mListView.addFooterView(mFooterViewLoading);
		showFooterView(FooterView.HIDE_ALL);
		// The footer is clickable only in MORE and HIDE_ALL; a click reloads from page 1 rather
		// than appending.
		mFooterViewLoading.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshData();
				
			}
		});
	}
	
	/**
	 * Resets to page 1, updates the city label, empties the list and reloads; used after a city
	 * switch and on footer clicks.
	 */
	private void refreshData(){
		showFooterView(FooterView.HIDE_ALL);
		lookhouseCity.setText(""+ModelManager.getSearchModel().getCityName());
		mListPageNumInList = 1;
		mListData.clear();
		mListItemAdapter.notifyDataSetChanged();
		setDataToListView();
	}
	
	private void setDataToListView() {
		
		// Clears the no-data image and any pull-refresh state, then shows the centre progress bar
		// while getData runs.
		noDataImageView.setVisibility(View.GONE);
		mListView.onRefreshComplete();
		progressBar.setVisibility(View.VISIBLE);
		getData();
	}
	
	/**
	 * 获取数据
	 */
	 private void getData() {
		   // This task is not stored in mDataLoadTask, so startRequestForMoreData never cancels it
		   // and the scroll listener's running check does not see it. On success it replaces the
		   // list instead of appending.
		   new AsyncTask<Void, Void, List<Property>>(){

			@Override
			protected List<Property> doInBackground(Void... params) {
				
				return getPropertyList();
			}
			
			 @Override
			protected void onPostExecute(List<Property> result) {
				 if(LookHouseActivity.this == null || LookHouseActivity.this.isFinishing()){
						return;
					}
				 progressBar.setVisibility(View.GONE);
				 mListView.onRefreshComplete();
				 if (result == null){
				 	loadingNextPage = false;//获取数据失败
				 	// On failure the page is rebuilt from the rows held, rounding up with a
				 	// minimum of 1: 30 rows give 2, 31 give 3, 0 give 1.
				 	mListPageNumInList = Math.max(1, (mListData.size() + 14) / 15);
					if (mListData == null || mListData.size() == 0) 
						noDataImageView.setVisibility(View.VISIBLE);//如果没有数据，展示返回错误界面
					DialogBoxUtil.showDialog("获取好房失败");
					} else if (result.size() == 0) {
						noDataImageView.setVisibility(View.VISIBLE);//如果没有数据，展示返回错误界面
						DialogBoxUtil.showDialog("暂无好房");
						mListData.clear();
						mListItemAdapter.notifyDataSetChanged();
						mListView.onRefreshComplete();
					}else  {
						mListData.clear();
						mListData.addAll(result);
						mListItemAdapter.notifyDataSetChanged();
						mListView.onRefreshComplete();
						// The footer offers more only when the loaded pages are still below
						// sLastTotal.
						if(moreDataAvailable()) {
							showFooterView(FooterView.MORE);
						}else {
							showFooterView(FooterView.NO_MORE_DATA);
						}
					} 
				}
		   }.execute();
	  }
	 
	 /**
	  * Runs on a worker thread, from both getData and DataLoadTask.
	  */
	 private List<Property> getPropertyList() {

			List<Property> list = null;

			HashMap<String,String> params = new HashMap<String,String>();
			params.put("city_id", ModelManager.getSearchModel().getCityId());
			// Page 2 gives offset 15 with limit 15.
			params.put("offset", ""+(mListPageNumInList-1)*15);
			params.put("limit", "15");

			// A failed request or any status other than "ok" leaves list null. Both callers treat
			// null as a failed load.
			String rsp = null;
			JSONObject rspObj = null;
			try {
				rsp = ApiClient.getRestRentafenApiV5().getRentListHistroy(params);
				rspObj = JSONObject.parseObject(rsp);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			if (rspObj != null && "ok".equals(rspObj.getString("status"))) {
				// The "results" object maps onto ZuFangList, which supplies the total and the
				// properties.
				ZuFangList zuFangList = JSONObject.parseObject(JSONObject.parseObject(rsp).getString("results"), ZuFangList.class);
				try {
					JSONObject obj =  JSONObject.parseObject(JSONObject.parseObject(rsp).getString("results"));
					// If "results" has a non-empty "ad" array whose first entry has "total", that
					// value is set as the list's number. A JSON error here is only printed, and
					// the properties are still returned.
					if (obj.getString("ad") != null && JSONObject.parseArray(obj.getString("ad")).size() != 0) {
						JSONObject firstAd = JSONObject.parseObject(JSONObject.parseArray(obj.getString("ad")).get(0).toString());
						if (firstAd != null && firstAd.containsKey("total")) {
							int number = firstAd.getInteger("total");
							zuFangList.setNumber(number);
						}
					}
					 
				} catch (JSONException e) {
					e.printStackTrace();
				}
	
				if (zuFangList != null) {
					// The total is kept for moreDataAvailable.
					sLastTotal = zuFangList.getTotal();
					list = zuFangList.getProperties();
				}
			}
			return list;
		}
	
	/**
	 * 
	 * 适配获取附近好房定位数据
	 * @param la
	 * @param lo
	 * @param cityId  被定的城市
	 * @param cityName
	 */
	private void saveData2Model(String la,String lo,String cityId,String cityName) {
		// Makes the located point the near-search origin for the new city, with a distance of "1".
		ModelManager.getSearchModel().setNearSearch(""+la, ""+lo);
		ModelManager.getSearchModel().setCityId(cityId);
		
		// 清空区域和板块
		ModelManager.getSearchModel().setAreaId("");
		ModelManager.getSearchModel().setBlockId("");
		ModelManager.getSearchModel().setAddress(cityName);
		ModelManager.getSearchModel().setDistance("1");

		
		// 通知筛选项刷新
		ModelManager.getSearchFilterModel().getNewCityInformations(
				cityId);
		RentafenApp.getInstance().setSearchListNeedRefresh(true);
	}
	
	private boolean isShowChangeDailog() {

		// Returns true when no value is stored (default 0) or the current getDateInt value is
		// greater than the stored one.
		SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil();
		int lastShownDate = preferencesUtil.getInt("isShowChangeDailog", 0);
		
		boolean isShow = true;
		if (lastShownDate != 0) {
			int currentCheckTime = TimeConversion.getDateInt("" + System.currentTimeMillis());
			if (currentCheckTime > lastShownDate) {
				isShow = true;
			} else {
				isShow = false;
			}
		}
		return isShow;
	}
	
	public boolean moreDataAvailable() {
		// Page 2 with total 31 gives 30 < 31, so more exists; a total of 30 or 0 gives false.
		return mListPageNumInList * 15 < sLastTotal;
	}
	
	private void showFooterView(FooterView footerView) {
		// The footer is made visible first and each state adjusts its parts; HIDE_ALL hides it
		// again at the end.
		mListView.setFooterDividersEnabled(false);
		mFooterViewLoading.setVisibility(View.VISIBLE);
		//显示更多按钮
		if (footerView == FooterView.MORE) {
			// MORE: clickable text without the spinner.
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
			((TextView)mFooterViewLoading.findViewById(R.id.property_loading)).setText(getResources().getString(R.string.home_more_data));
			mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
		} else if (footerView == FooterView.LOADING) {//显示加载中
			// LOADING: text with the spinner, not clickable, so a tap cannot reload mid-request.
			mFooterViewLoading.setClickable(false);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
			mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.VISIBLE);
			((TextView)mFooterViewLoading.findViewById(R.id.property_loading)).setText(getResources().getString(R.string.data_loading));
		} else if (footerView == FooterView.HIDE_ALL){ //隐藏  
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.GONE);
			mFooterViewLoading.setVisibility(View.GONE);
		} else if (footerView == FooterView.NO_MORE_DATA){ //展示“已加载全部”
			// NO_MORE_DATA: final text, not clickable.
			mFooterViewLoading.setClickable(false);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
			mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
			((TextView)mFooterViewLoading.findViewById(R.id.property_loading)).setText(getResources().getString(R.string.no_more_data));
		}
	}
	
/**
 * Loads the next page and appends it to the rows already shown.
 */
private class DataLoadTask  extends AsyncTask<Void, Void, List<Property>> {

	@Override
	protected List<Property> doInBackground(Void... params) {
			
			return getPropertyList();
		}
		
		@Override
		protected void onPostExecute(List<Property> list) {

			if (LookHouseActivity.this == null || LookHouseActivity.this.isFinishing()) {
				return;
			}
			progressBar.setVisibility(View.GONE);
		
			// On failure the page is rolled back so the next idle scroll retries the same page,
			// and the footer goes back to MORE.
			if (list == null) {
					loadingNextPage = false;//获取数据失败
					mListPageNumInList--;
					showFooterView(FooterView.MORE);
					if (mListData == null || mListData.size() == 0) 
						noDataImageView.setVisibility(View.VISIBLE);//如果没有数据，展示返回错误界面
					DialogBoxUtil.showDialog("获取好房失败");
				}else {
					// New rows go after the existing ones; the footer state uses sLastTotal from
					// this response.
					mListData.addAll(list);
					if (moreDataAvailable()) {
						showFooterView(FooterView.MORE);
					} else {
						showFooterView(FooterView.NO_MORE_DATA);
					}
					mListItemAdapter.notifyDataSetChanged();
					loadingNextPage = false;
				}
		}
	}
	
private void startRequestForMoreData() {
		
		// 取消尚未结束的加载任务
		if(mDataLoadTask != null && !mDataLoadTask.isCancelled()) {
			mDataLoadTask.cancel(true);
			mDataLoadTask = null;
		}
		
		
		// Logs the page number held in the search model, not mListPageNumInList.
		ActionLogUtil.setActionEvent_lo(140009, ModelManager.getSearchModel().getListPageNum());

		// With no network the page increase and the pending flag are undone and a toast is shown
		// instead.
		if (AppCommonUtil.isNetworkAvailable(this)) {
			mDataLoadTask = new DataLoadTask();
			mDataLoadTask.execute();
			// The footer turns to LOADING after the task starts.
			showFooterView(FooterView.LOADING);
		} else {
			loadingNextPage=false;//网络不通加载失败
			mListPageNumInList--;
			myToastView.setText("网络不给力");
			myToastView.show(3000);
		}
	}
}

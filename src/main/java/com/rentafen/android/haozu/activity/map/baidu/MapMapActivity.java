/*
 * Shows rental properties on a Baidu map through a MapMapOverlay, and lets the user narrow them
 * with region, rent and "more" filter tabs, a keyword autocomplete box, a sliding drawer that
 * lists one community's properties page by page, and a right-side panel of that community's price
 * ranges. onCreate binds views first, then initValue builds the map, the overlay and the price
 * adapter, and then initListenter wires every listener; listeners use _itemizedoverlay and
 * rentFilterAdapter, so this order is required. Filter state is shared through the FilterViewModel
 * fetched with SearchConditionModel_key. The static mapCenter, curZoom and curCityId keep the map
 * position across instances: onPause saves them and initMapView reuses them while the city is
 * unchanged. Network work runs in AsyncTasks, and mHandler defers overlay reloads and region tab
 * resets.
 */
package com.rentafen.android.haozu.activity.map.baidu;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rentafen.android.haozu.ActionMap;
import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.HouseDetailActivity;
import com.rentafen.android.haozu.activity.SearchHostActivity;
import com.rentafen.android.haozu.model.FilterViewModel;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.Community;
import com.rentafen.android.haozu.model.entity.MapInfo;
import com.rentafen.android.haozu.model.entity.Price;
import com.rentafen.android.haozu.model.entity.Property;
import com.rentafen.android.haozu.override.MapActivityBaidu;
import com.rentafen.android.haozu.service.HaozuLocationService;
import com.rentafen.android.haozu.util.ActionLogUtil;
import com.rentafen.android.haozu.util.ActivityUtil;
import com.rentafen.android.haozu.util.RentafenJsonUtil;
import com.rentafen.android.haozu.util.AppCommonUtil;
import com.rentafen.android.haozu.util.DialogBoxUtil;
import com.rentafen.android.haozu.util.HaozuApiUtil;
import com.rentafen.android.haozu.util.HttpUtil;
import com.rentafen.android.haozu.util.LogUtil;
import com.rentafen.android.haozu.util.MapManager;
import com.rentafen.android.haozu.util.PriceTransformer;
import com.rentafen.android.haozu.util.ToolUtil;
import com.rentafen.android.haozu.view.EnhancedMapView;
import com.rentafen.android.haozu.view.MyDialog;
import com.rentafen.android.haozu.view.MyToastView;
import com.rentafen.android.haozu.view.MyonBackPressed;
import com.rentafen.android.haozu.view.adapter.MapClickFilterAdapter;
import com.rentafen.android.haozu.view.adapter.MapRentFilterAdapter;
import com.rentafen.android.haozu.view.animation.UpAndDownAnimation;
import com.rentafen.android.haozu.view.filterview.ExpandTabView;
import com.rentafen.android.haozu.view.filterview.ViewFilter;
import com.rentafen.android.haozu.view.filterview.ViewRegion;
import com.rentafen.android.haozu.view.filterview.ViewRent;
import com.rentafen.android.haozu.view.listview.CommunitySlidingDrawer;
import com.rentafen.android.haozu.view.listview.DrawerRightView;
import com.rentafen.android.haozu.view.listview.RefreshListView;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKTransitRoutePlan;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class MapMapActivity extends MapActivityBaidu {
	/**
	 * Saved map center, written in onPause and restored by initMapView when curCityId still
	 * matches the filter city; the location callback also changes this same object in place to
	 * move the map.
	 */
	public static GeoPoint mapCenter = null;
	/**
	 * Zoom kept as text, written from getZoomLevel in onPause and read back with Integer.parseInt
	 * in initMapView; resetStaticValue sets it to "12".
	 */
	public static String curZoom = "13";
	/**
	 * City for which mapCenter and curZoom are valid; a different filter city makes initMapView
	 * compute a fresh center and zoom.
	 */
	public static String curCityId = null;

	/**
	 * Key passed to ModelManager and to all three filter tab views, so they read and write the
	 * same FilterViewModel as this screen.
	 */
	public static final String SearchConditionModel_key = "SearchConditionModel.Map";

	/**
	 * Callback type that is only stored and returned by the accessors below; nothing in this class
	 * invokes it.
	 */
	public interface UpdateEaraListener {
		void update(Community community);
	}

	private EnhancedMapView mapView;

	/**
	 * Marker view for the device position, added as a child of mapView in initMapView;
	 * addRedPerson moves it by changing its layout point.
	 */
	private ImageView meImageView;

	/**
	 * Button that asks for a new location fix; it is made visible only after a fix in the same
	 * city as the current filter.
	 */
	private ImageView locationImageView;

	// 定位服务
	private HaozuLocationService haozuLocationService;
	private FilterViewModel filterViewModel;
	private LinearLayout titleLayout;
	/**
	 * Slides titleLayout out when the drawer opens and back in when the drawer closes.
	 */
	private UpAndDownAnimation upAndDownAnimation;
	/**
	 * Right-side list of price ranges for the opened community; findViewsById sets its width to
	 * three quarters of the screen.
	 */
	private RefreshListView filterList;
	private DrawerRightView mDrawerRightView;
	private TextView cancel_btn;
	private TextView titleTv;
	/**
	 * Property overlay created at the end of initMapView; listeners call loadData, move2Point,
	 * setMap and the drawer hooks on it.
	 */
	private MapMapOverlay _itemizedoverlay;
	private ImageButton back_btn;// 返回按钮

	private ExpandTabView expandTabView;
	private ViewRent rentRl;// 价格
	private ViewFilter filterRl;// 更多
	private ViewRegion viewRegion;//区域

	private UpdateEaraListener mUpdateEaraListener;
	/**
	 * Backing list of rentFilterAdapter; after a successful refreshFilterList, index 0 holds a 0/0
	 * entry ahead of the server ranges.
	 */
	private List<Price> priceList = new ArrayList<Price>();
	/**
	 * Backing list of mListItemAdapter; initListenter replaces it before it builds the adapter,
	 * and page loads either replace or extend it.
	 */
	private List<Property> mListData = new ArrayList<Property>();
	/**
	 * Blocks a second next-page request from the scroll listener; every completion path and
	 * refreshList set it back to false.
	 */
	private boolean loadingNextPage = false;
	/**
	 * Backing list of the autocomplete adapter, copied from seacrhNameList once a task finishes;
	 * its size decides what a touch on the suggestion list does.
	 */
	private ArrayList<String> adapterData = new ArrayList<String>();
	/**
	 * Price bounds passed to searchByCommunity; the drawer resets both to "0", and a price row
	 * click sets them to that row's lower and upper values.
	 */
	private String minPrice = "";
	private String maxPrice = "";

	private ArrayAdapter<?> mListItemAdapter;
	private MapRentFilterAdapter rentFilterAdapter;

	private CommunitySlidingDrawer mSlidingDrawer;
	private RefreshListView mListView;
	private TextView listTitle;
	private RelativeLayout mFooterViewLoading;
	private View bgView;

	private EditText autoEdit;
	private ImageButton btnClear;
	private ListView autoCommList;
	private ArrayAdapter<String> adapter;
	/**
	 * Display names filled on the background thread by AutoCompleteTask, one per entry added to
	 * its result.
	 */
	private ArrayList<String> seacrhNameList;
	/**
	 * Suggestion maps in the same order as adapterData, so a list position indexes the matching
	 * map.
	 */
	private List<Map<String, String>> commData;
	private String cityId;
	
	/**
	 * Most recent autocomplete task; it is cancelled before the next starts, and a cancelled
	 * AsyncTask does not reach onPostExecute, so older results cannot overwrite newer ones.
	 */
	protected AutoCompleteTask lastTask;
	/**
	 * One-shot flag: set false before the code fills the search box, so the TextWatcher skips one
	 * autocomplete request and then sets it back to true.
	 */
	private boolean isNeedLoadAutoComp = true;
	private DataLoadTask mDataLoadTask;
	private RelativeLayout mainLayout;

	/**
	 * Tab content views in tab order (region, rent, more); getPositon finds a tab index by
	 * identity in this list.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();
	public boolean isOnclickLocation = true;
	/**
	 * Message codes for mHandler: Delay reloads the overlay, Region resets the region tab.
	 */
	private int Delay = 1;
	private int Region = 2;

	/**
	 * Footer states applied by showFooterView.
	 */
	private enum FooterView {
		MORE, LOADING, NO_CONNECTION, HIDE_ALL, NO_DATA, NO_MORE_DATA
	}

	/** 浮动的Toast. */
	private MyToastView myToastView;
	private MyDialog alertDialog;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// 调用requestWindowFeature(FEATURE_NO_TITLE)方法的代码必须放置在setContentView()方法之前
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_map_map);
		// Views must be bound before initValue and initListenter use them, and initValue must
		// create the overlay and price adapter before the listeners are attached.
		findViewsById();
		initValue();
		initListenter();
	};

	// 另个Activity回到时调用，注意时机
	@Override
	protected void onResume() {
		// Re-centres on the saved point while the drawer is open, and enables the property list
		// again, since a list item click disables it before opening the detail screen.
		MapManager.resume();
		ActionLogUtil.setActionEvent_ot(ActionMap.UA_MAP_MAP_ONVIEW);
		if (mSlidingDrawer != null&&mSlidingDrawer.isOpened()) {
			if (mapCenter != null)
				mapView.getController().setCenter(mapCenter);
		}
		if (mListView != null)
			mListView.setEnabled(true);
		super.onResume();
	}

	private void findViewsById() {
		bgView = findViewById(R.id.bg_view);
		mListView = (RefreshListView) findViewById(R.id.list_content);
		listTitle = (TextView) findViewById(R.id.list_house_title);
		mapView = (EnhancedMapView) findViewById(R.id.map_view);
		titleTv = (TextView) findViewById(R.id.comm_autocomp_title);
		mainLayout = (RelativeLayout) findViewById(R.id.main_layout);

		// 中间的小区等搜索框
		autoEdit = (EditText) findViewById(R.id.lookhouse_search);
		btnClear = (ImageButton) findViewById(R.id.lookhouse_btn_clear);
		MyonBackPressed.setCancelEditActivity(this);

		autoCommList = (ListView) findViewById(R.id.auto_comm_list);
		// 设置侧滑列表的宽度为屏幕的3/4
		filterList = (RefreshListView) findViewById(R.id.filter_list);
		// Three quarters of the screen width by multiply and shift, e.g. 1080 * 3 = 3240, and 3240
		// >> 2 = 810 pixels.
		int w = RentafenApp.getScreenWidth(this) * 3 >> 2;
		ViewGroup.LayoutParams l = filterList.getLayoutParams();
		l.width = w;
		mSlidingDrawer = (CommunitySlidingDrawer) findViewById(R.id.sliding);
		mSlidingDrawer.setListView(mListView);
		mSlidingDrawer.setListTitle((RelativeLayout) findViewById(R.id.list_title_layout));
		// 设置右侧view
		mDrawerRightView = (DrawerRightView) findViewById(R.id.drawerRightView);
		mDrawerRightView.setMainView(mainLayout);
		mDrawerRightView.setRightView(filterList);
		mDrawerRightView.setBgShadeView(findViewById(R.id.bg_shade), 20);
		mDrawerRightView.setClickView(findViewById(R.id.click_layout));

		titleLayout = (LinearLayout) findViewById(R.id.title_layout1);
		upAndDownAnimation = new UpAndDownAnimation(MapMapActivity.this, titleLayout);

		back_btn = (ImageButton) findViewById(R.id.back_btn);
		cancel_btn=(TextView) findViewById(R.id.cancel_btn);
		locationImageView = (ImageView) findViewById(R.id.location);

		//expandTabView
		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
		// All three tab views get the same model key, so a choice in any one of them changes the
		// shared filter.
		rentRl= new ViewRent(this, SearchConditionModel_key);
		filterRl = new ViewFilter(this, SearchConditionModel_key);
		viewRegion=new ViewRegion(this,SearchConditionModel_key,true);
		
		mViewArray.add(viewRegion);
		mViewArray.add(rentRl);
		mViewArray.add(filterRl);
		
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("区域不限");
		mTextArray.add("租金");
		mTextArray.add("更多筛选");
		expandTabView.setValue(mTextArray, mViewArray);
		// Tab titles come from each view's current text, so choices already stored in the shared
		// model show at once.
		expandTabView.setTitle(viewRegion.getShowText(), 0);
		expandTabView.setTitle(rentRl.getShowText(), 1);
		expandTabView.setTitle(filterRl.getShowText(), 2);
	}

	@Override
	protected void onPause() {
		DialogBoxUtil.hideDialog();
		if (null != myToastView && myToastView.isShown())
			myToastView.dismiss();
		if (haozuLocationService != null) {
			haozuLocationService.removeLocationListener();
		}
		if(mapView!=null){
			curZoom=String.valueOf(mapView.getZoomLevel());
			filterViewModel.setZoom(curZoom);
			mapCenter = mapView.getMapCenter();
		}
		MapManager.pause();
		super.onPause();
	}

	/**
	 * Posts a Region message, which mHandler turns into a reset of the region tab to "区域不限".
	 */
	private void sendInitRegionHandler() {
		Message msg = new Message();
		msg.what = Region;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Closes the open tab, updates that tab's title and makes the overlay reload with the new
	 * filter.
	 */
	private void onRefresh(View view, String showText) {
		initExpandTabViewText(view, showText);
		_itemizedoverlay.loadData();
	}

	/**
	 * getPositon returns -1 for a view that is not a tab, and then no title changes; a title is
	 * only set when the text differs.
	 */
	private void initExpandTabViewText(View view, String showText) {
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
	}

	/**
	 * 获取Position
	 * 
	 * @param tView
	 * @return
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
	 * 初始化监听器.
	 */
	private void initListenter() {

		mListData = new ArrayList<Property>();
		mListItemAdapter = new MapClickFilterAdapter(this, mListData);
		mListView.setAdapter(mListItemAdapter);

		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActionLogUtil.setActionEvent(ActionMap.UA_MAP_MAP_RETURN);
				finish();
			}
		});
		
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelSearch();
				autoEdit.setText("");
				ActionLogUtil.setActionEvent(ActionMap.UA_MAP_MAP_CANCELSEARCH);
			}
		});

		bgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSlidingDrawer != null && mSlidingDrawer.isOpened()) {
					mSlidingDrawer.animateClose();
				}
			}
		});
		
		/** 更多筛选监听器. */
		filterRl.setOnSelectListener(new ViewFilter.OnSelectListener() {

			@Override
			public void getValue(String showText) {
				ActionLogUtil.setActionEvent(ActionMap.UA_MAP_MAP_MORE_FILTER);
				onRefresh(filterRl, showText);
			}
		});
		
		/** 位置区域选择监听器. */
		viewRegion.setOnSelectListener(new  ViewRegion.OnSelectListener() {

			@Override
			public void getValue(String showText) {
				ActionLogUtil.setActionEvent(ActionMap.UA_MAP_MAP_AREA_FILTER);
				onRefresh(viewRegion, showText);
			}

			@Override
			public void getLatLng(int type, String lat, String lng) {
				_itemizedoverlay.move2Point(type,lat,lng);
			}
		});
		
		/** 租金筛选监听器. */
		rentRl.setOnSelectListener(new ViewRent.OnSelectListener() {

			@Override
			public void getValue(Price price, String showText) {
				ActionLogUtil.setActionEvent(ActionMap.UA_MAP_MAP_PRICE_FILTER);
				onRefresh(rentRl, showText);
			}
		});
		
		autoEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus switches the screen into search mode: the cancel button replaces back, the
				// suggestion list shows, suggestions load for the current text and the filter tabs
				// are hidden.
				if (hasFocus) {
					back_btn.setVisibility(View.GONE);
					cancel_btn.setVisibility(View.VISIBLE);
					autoCommList.setVisibility(View.VISIBLE);
					autoComplete(autoEdit.getText().toString());
					if (autoEdit.getText().toString().equals("") && commData != null)
						autoCommList.setBackgroundColor(MapMapActivity.this.getResources().getColor(
								R.color.popup_main_background));
					expandTabView.onPressBack();
					expandTabView.setVisibility(View.GONE);
				} 
			}
		});
		
		autoEdit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN) {
					ActionLogUtil.setActionEvent(ActionMap.UA_MAP_MAP_SEARCHBAR);
				}
				return false;
			}
		});
		
		autoEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter on key down either reports an empty keyword or takes the first suggestion;
				// returning true consumes the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == MotionEvent.ACTION_DOWN) {
					if (autoEdit.getText().toString().trim().length() < 1) {
						DialogBoxUtil.showDialog("搜索词不能为空");
					} else {
						selectFistComm();
					}
					return true;
				}
				return false;
			}
		});

		autoCommList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// With suggestions shown, a touch only hides the keyboard; with none, it leaves
				// search mode. Returning false lets item clicks still arrive.
				if (adapterData != null && adapterData.size() > 0) {
					hideSoftInput();
				} else {
					cancelSearch();
				}
				return false;
			}
		});
		autoCommList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Ignores positions past the current suggestions, since commData can be replaced
				// after the list was drawn.
				if (MapMapActivity.this.commData != null && MapMapActivity.this.commData.size() > position) {
					// Picking a place replaces any region choice, so the region tab is reset.
					sendInitRegionHandler();
					Map<String, String> map = MapMapActivity.this.commData.get(position);
					MapMapActivity.this.isNeedLoadAutoComp = false; // 设置输入框文本时不触发联想搜索
					String type = map.get("type");
					// Box text depends on the type: metro shows name and line, area or block shows
					// area and block names, community or street shows the name.
					if (type.equalsIgnoreCase("metro")) {
						MapMapActivity.this.autoEdit.setText(map.get("name") + " " + map.get("metro_id"));
					} else if (type.equalsIgnoreCase("area") || type.equalsIgnoreCase("block")) {
						MapMapActivity.this.autoEdit.setText(map.get("area_name") + " " + map.get("block_name"));
					} else if (type.equalsIgnoreCase("communities") || type.equalsIgnoreCase("street")) {
						MapMapActivity.this.autoEdit.setText(map.get("name"));
					}
					// Leaves search mode before the overlay moves to the chosen place.
					cancelSearch();
					_itemizedoverlay.setMap(map);
					ActionLogUtil.setActionEvent(ActionMap.UA_MAP_MAP_MATCHWORD);
				}
			}
		});
		btnClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				autoEdit.setText("");
			}
		});
		autoEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String keyword = s.toString().trim();
				if (keyword.length() == 0) {
					btnClear.setVisibility(View.GONE);
				} else {
					btnClear.setVisibility(View.VISIBLE);
				}
				// Typing triggers autocomplete; a programmatic setText after a pick clears
				// isNeedLoadAutoComp, so only that one change is skipped.
				if (isNeedLoadAutoComp)
					autoComplete(keyword);
				else
					isNeedLoadAutoComp = true;
			}
		});
		mFooterViewLoading = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.view_list_view_loading, null);
		mListView.addFooterView(mFooterViewLoading);
		// The footer stays hidden until a load result decides its state; tapping it reloads the
		// list from the first page.
		showFooterView(FooterView.HIDE_ALL); // 先默认隐藏. 根据访问网络结果，进行更新
		mFooterViewLoading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshList();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The count includes the footer view, whose item is not a Property, hence the null
				// check on the cast result.
				if (null != mListView && mListView.getCount() > position) { // check not exceed bound
					Property property = (Property) mListView.getItemAtPosition(position);
					ActionLogUtil.setActionEvent(ActionMap.UA_MAP_MAP_PROP);
					if (property != null) {
						// The list stays disabled until onResume, so repeated taps do not open
						// several detail screens.
						mListView.setEnabled(false);
						String proId = property.getId();
						// The property JSON is wrapped as {"property": ...} and passed as
						// detailJson, and the same text is saved in the house history.
						String propertyJson = "{\"property\":" + property.getJson() + "}";
						ActivityUtil.getInstance().startActivity(MapMapActivity.this, HouseDetailActivity.class,
								new String[] { "detailJson", "bp" }, new String[] { propertyJson, ActionMap.MAP_LIST_HOUSE });
						ModelManager.getMyModel().saveHouseHistory(proId, propertyJson);
					}
				}
			}
		});
		rentFilterAdapter.setOnItemClickListener(new MapRentFilterAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Ignores clicks past the loaded ranges, e.g. while priceList is empty after the
				// drawer closes.
				if (priceList == null || position >= priceList.size()) {
					return;
				}
				// Row 0 is the 0/0 entry added by refreshFilterList, so only server ranges go
				// through PriceTransformer.
				if (position != 0) {
					Price priceItem = priceList.get(position);
					PriceTransformer.Price(priceItem.getLower(), priceItem.getUpper());
				}
				// Picking a range resets the page number, stores the bounds, closes the right
				// panel and reloads the first page.
				filterViewModel.setListDefaultPageNum();
				minPrice = priceList.get(position).getLower();
				maxPrice = priceList.get(position).getUpper();
				mDrawerRightView.scrollClose();
				refreshList();
			}
		});
		mSlidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {
				// Opening the drawer starts with 0/0 bounds and row 0 selected, then loads the
				// property list and this community's price ranges.
				bgView.setVisibility(View.VISIBLE);
				minPrice = "0";
				maxPrice = "0";
				rentFilterAdapter.setSelectedPositionNoNotify(0);
				rentFilterAdapter.notifyDataSetChanged();
				_itemizedoverlay.onDrawerOpen();
				refreshList();
				// 该小区的租金筛选
				refreshFilterList();
			}
		});

		mSlidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

			@Override
			public void onDrawerClosed() {
				// Closing clears the list, returns the title bar and empties the price ranges
				// until the next open.
				hideListView();
				_itemizedoverlay.onDrawerClose();
				if(!upAndDownAnimation.isVisible){
					upAndDownAnimation.showView();
				}
				priceList.clear();
				rentFilterAdapter.notifyDataSetChanged();
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Starts a next-page load when scrolling stops near the end: with 20 items the
				// threshold is 15, so a last visible position of 16 qualifies.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					int showFooterBufferCount = 5;
					int count = view.getCount();
					if (count > showFooterBufferCount)
						count = count - showFooterBufferCount;
					else
						count = count - 1;
					if (view.getLastVisiblePosition() > count && moreDataAvailable()) {
						// A new page is only requested when no DataLoadTask is running and no page
						// load is pending; the page number is raised before the request.
						if (null == mDataLoadTask || mDataLoadTask.getStatus() != AsyncTask.Status.RUNNING) {
							if (!loadingNextPage) {
								loadingNextPage = true;
								filterViewModel.listPageNumIncrease();
								startRequestForMoreData();
							}
							LogUtil.setEvent(MapMapActivity.this, "scroll_page", SearchHostActivity.LOG_TYPE + "_list",
									filterViewModel.getListPageNum());
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				mListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});

		if (!AppCommonUtil.isNetworkAvailable(this)) {
			DialogBoxUtil.showDialogInTime(getString(R.string.no_network), 1000);
		} else {
			haozuLocationService = new HaozuLocationService(getApplicationContext());
			haozuLocationService.setOnLocationManagerListener(new HaozuLocationService.LocationManagerListener() {

				@Override
				public void onLocationGeoPoint(double currentLat, double currentLng) {
					if (MapMapActivity.this == null || MapMapActivity.this.isFinishing()) {
						return;
					}
					// A zero latitude or longitude is taken as a failed fix.
					if (currentLat == 0 || currentLng == 0) {
						myToastView.setText("定位失败！");
						myToastView.show(3000);
					} else {

						// isOnclickLocation starts true, so the first fix only clears it; later
						// fixes move the map to the device, reset the region tab and reload the
						// overlay 1000 ms later.
						if (!isOnclickLocation) {
							sendInitRegionHandler();
							// Degrees become integer microdegrees, e.g. 30.5 * 1E6 = 30500000.
							mapCenter.setLatitudeE6((int) (currentLat * 1E6));
							mapCenter.setLongitudeE6((int) (currentLng * 1E6));
							mapView.getController().animateTo(mapCenter);
							mHandler.sendMessageDelayed(mHandler.obtainMessage(Delay), 1000);
						} else {
							isOnclickLocation = false;
						}
						String cityid = HaozuLocationService.libGetCityId();
						// When the located city is unknown or differs from the filter city, the
						// map centres on the filter city's coordinates; a missing or non-numeric
						// coordinate falls back to the fixed point.
						if (cityid.equals("") || !cityid.equals(filterViewModel.getCityId())) {
							GeoPoint point;
							try {
								filterViewModel.setCityId(filterViewModel.getCityId());
								String lat = filterViewModel.getLat();
								String lng = filterViewModel.getLng();
								Double lat2 = Double.parseDouble(lat) * 1E6;
								Double lng2 = Double.parseDouble(lng) * 1E6;
								point = new GeoPoint(lat2.intValue(), lng2.intValue());
							} catch (Exception e) {
								point = new GeoPoint(31235000, 121501600);
							}
							MapController mapController = mapView.getController();
							mapController.setCenter(point);
						} else {
							// Here the located city equals the filter city: "-1" reports a
							// failure, "0" reports no listings, and any other id places the device
							// marker and shows the location button.
							if (cityid.equals("") || cityid.equals("-1")) {
								myToastView.setText("定位失败！");
								myToastView.show(3000);
							} else if (cityid.equals("0")) {
								myToastView.setText("抱歉，您当前所在城市还没有任何房源发布！");
								myToastView.show(3000);
							} else {
								addRedPerson();
								if (cityid.equals(filterViewModel.getCityId())) {
									locationImageView.setVisibility(View.VISIBLE);
								}
							}
						}
						ToolUtil.log("near map handelNewLocation");
					}
				}

				@Override
				public void onLocationPlan(MKTransitRoutePlan result) {

				}

				@Override
				public void onLocationAddress(String city, String address) {

				}

				@Override
				public void onGetPoiResult(MKPoiResult result) {

				}
			});
			// 没获取到定位请求定位
			String cityid = HaozuLocationService.libGetCityId();
			// Requests a fix when no city is known yet, or on the first visit when the known city
			// matches the filter city.
			if (cityid.equals("") || (isOnclickLocation && cityid.equals(filterViewModel.getCityId()))) {
				haozuLocationService.requestLocationListener();
			}
			locationImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ActionLogUtil.setActionEvent(ActionMap.UA_MAP_MAP_POSITION);
					if (!AppCommonUtil.isNetworkAvailable(MapMapActivity.this)) {
						DialogBoxUtil.showDialogInTime(getString(R.string.no_network), 1000);
					} else {
						haozuLocationService.requestLocationListener();
					}
				}
			});
			// Dragging the map makes the region tab selection stale, so it posts a Region reset.
			_itemizedoverlay.setmMapMoveListener(new MapMapOverlay.OnMapMoveListener() {
				@Override
				public void onMove(MapView mapView, GeoPoint newPoint, GeoPoint oldPoint) {
					Message msg = new Message();
					msg.what = Region;
					mHandler.sendMessage(msg);
					
				}
			});
		}
	}

	private void addRedPerson() {
		// Returns without moving the marker when the location library has no coordinates.
		if (HaozuLocationService.libGetLat() == null || HaozuLocationService.libGetLng() == null) {
			return;
		}
		// Converts degrees to microdegrees and moves the device marker by changing the point in
		// its MapView layout params.
		Double lat = HaozuLocationService.libGetLat() * 1E6;
		Double lng = HaozuLocationService.libGetLng() * 1E6;
		GeoPoint point = new GeoPoint(lat.intValue(), lng.intValue());
		MapView.LayoutParams param = (MapView.LayoutParams) meImageView.getLayoutParams();
		param.point = point;
		mapView.updateViewLayout(meImageView, param);
	}

	/**
	 * 隐藏软键盘.
	 */
	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(autoEdit.getWindowToken(), 0);
	}

	/**
	 * 搜索自动完成.
	 */
	protected void autoComplete(String keyword) {
		// Cancels the previous request first, so only the newest keyword's results fill the list.
		if (lastTask != null) {
			lastTask.cancel(true);
		}
		if (!AppCommonUtil.isNetworkAvailable(this)) {
			DialogBoxUtil.showDialog("网络不给力");
		} else {
			lastTask = new AutoCompleteTask();
			lastTask.execute(keyword);
		}
	}

	private void refreshList() {
		// Restarts paging: cancels a running page load, clears the list, resets the page number,
		// shows the refresh header, scrolls to the top and loads the first page.
		showFooterView(FooterView.HIDE_ALL);
		if (!AppCommonUtil.isNetworkAvailable(this)) {
			DialogBoxUtil.showDialog("网络不给力");
		} else {
			if (null != mDataLoadTask) {
				mDataLoadTask.cancel(true);
				mDataLoadTask = null;
			}
			loadingNextPage = false;
			if (mListData.size() > 0) {
				mListData.clear();
				mListItemAdapter.notifyDataSetChanged();
			}
			filterViewModel.setListDefaultPageNum();
			mListView.onRefreshing();
			mListView.setSelection(0);
			setDataToListView();
		}
	}

	/**
	 * 初始化变量的值
	 */
	private void initValue() {
		// The filter model must come first, because initMapView and initAssociateWord both read
		// it.
		filterViewModel = ModelManager.getFilterViewModel(SearchConditionModel_key);
		myToastView = new MyToastView(this);
		myToastView.bingView(mainLayout);
		initMapView();
		initAssociateWord();
		// 价格筛选
		rentFilterAdapter = new MapRentFilterAdapter(this, priceList);
		filterList.setAdapter(rentFilterAdapter);
	}

	// 初始化map view
	private void initMapView() {

		// Removes the child at index 1 if present, then picks the zoom and center and adds the
		// device marker and overlay.
		MapManager.create(this);

		if (mapView.getChildAt(1) != null)
			mapView.removeViewAt(1);
		// Default zoom is 12; on a city change, cities in the first name list get 11 and those in
		// the second get 13.
		int zoom = 12;
		GeoPoint point = new GeoPoint(31235000, 121501600);
		// 是否保存之前的状态
		try {
			// A fresh center is computed when no center is saved, no city is saved or the filter
			// city changed; otherwise the saved center and zoom are reused.
			if (mapCenter == null || curCityId == null || !curCityId.equals(filterViewModel.getCityId())) {
				if (mapCenter == null) {
					mapCenter = new GeoPoint(31235000, 121501600);
				}
				List<String> city11Names = new ArrayList<String>();
				List<String> city13Names = new ArrayList<String>();
				city11Names.add ("佛山");
				city11Names.add ("福州");
				city11Names.add ("宁波");
				city11Names.add ("天津");
				city13Names.add ("大连");
				city13Names.add ("青岛");
				city13Names.add ("石家庄");
				city13Names.add ("沈阳");
				String city = filterViewModel.getCityName();
				if(city!=null&&city11Names.indexOf(city)!=-1)
					zoom=11;
				else if(city!=null&&city13Names.indexOf(city)!=-1)
					zoom=13;				
				MapInfo mapInfo = ModelManager.getSearchFilterModel().getCityById(filterViewModel.getCityId())
						.getGmap_info();
				curCityId = filterViewModel.getCityId();
				String lat;
				String lng;
				// The city map info holds longitude at index 0 and latitude at index 1; if it is
				// missing or shorter, the filter model's lat and lng are used.
				if (mapInfo != null && mapInfo.getCenter() != null && mapInfo.getCenter().size() >= 2) {
					lng = mapInfo.getCenter().get(0);
					lat = mapInfo.getCenter().get(1);
				} else {
					lat = filterViewModel.getLat();
					lng = filterViewModel.getLng();
				}
				// intValue truncates the microdegree value.
				Double lat2 = Double.parseDouble(lat) * 1E6;
				Double lng2 = Double.parseDouble(lng) * 1E6;
				point = new GeoPoint(lat2.intValue(), lng2.intValue());
			} else {
				point = mapCenter;
				zoom = Integer.parseInt(curZoom);
			}
		} catch (Exception e) {
			point = new GeoPoint(31235000, 121501600);
		}
		MapController mapController = mapView.getController();
		mapController.setZoom(zoom);
		Drawable myPointDrawable = getResources().getDrawable(R.drawable.icon5_0816);
		meImageView = new ImageView(this);
		meImageView.setBackgroundDrawable(myPointDrawable);
		// The marker starts with no map point and is anchored bottom-centre; addRedPerson sets its
		// point later.
		MapView.LayoutParams pointButtomLayout = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null, 0, 0, Gravity.BOTTOM | Gravity.CENTER);
		mapView.addView(meImageView, pointButtomLayout);

		mapView.getController().setCenter(point);
		mapView.setClickable(true);
		
		Drawable marker2 = getResources().getDrawable(R.drawable.dot_0407);
		// The overlay is built last, once the map has its zoom, center and marker.
		_itemizedoverlay = new MapMapOverlay(marker2, this,mapView);
	}

	/**
	 * 搜索联想和提示框初始化.
	 */
	private void initAssociateWord() {

		alertDialog = new MyDialog(MapMapActivity.this, "提示信息", "此处无房源，请重新输入！");
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
			}
		});
		// The city id is read once here, so AutoCompleteTask searches the city that was current
		// when the screen was created.
		cityId = filterViewModel.getCityId();
		commData = new ArrayList<Map<String, String>>();
		seacrhNameList = new ArrayList<String>();
		/* 自动搜索填充内容 */
		adapter = new ArrayAdapter<String>(this, R.layout.autocomplete_list_item, adapterData);
		autoCommList.setAdapter(adapter);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * 点击返回键.
	 */
	@Override
	public void onBackPressed() {
		// Back closes, in order: an open tab or the right panel, then the drawer, then search
		// mode; only when none apply does it finish the screen.
		if (expandTabView.onPressBack() || mDrawerRightView.isNeedBack())
			return;
		else if (mSlidingDrawer != null && mSlidingDrawer.isOpened()) {
			mSlidingDrawer.animateClose();
			return;
		}else if (autoEdit.isFocused()) {
			cancelSearch();
		}else {
			ActionLogUtil.setActionEvent(ActionMap.UA_MAP_MAP_RETURN);
			finish();
		}
	}

	public UpdateEaraListener getUpdateEaraListener() {
		return mUpdateEaraListener;
	}

	public void setOnUpdateEaraListener(UpdateEaraListener l) {
		mUpdateEaraListener = l;
	}
	/**
	 * Opens the drawer, which fires onDrawerOpened and its loads, and hides the title bar if it is
	 * showing.
	 */
	public void showListView() {
		if (mSlidingDrawer != null)
			mSlidingDrawer.animateOpen();
		if (upAndDownAnimation.isVisible)
			upAndDownAnimation.hideView();
	}
	
	public void setListTitle(String title) {
		if (listTitle != null)
			listTitle.setText(title);
	}

	private void hideListView() {
		// bgView is shown only while the drawer is open, so the list is cleared only once per
		// close.
		if (bgView.isShown()) {
			mListView.onRefreshComplete();
			mListData.clear();
			mListItemAdapter.notifyDataSetChanged();
			bgView.setVisibility(View.GONE);
		}
	}

	private void startRequestForMoreData() {
		// The caller has already raised the page number; a running task is cancelled so two pages
		// do not append at once.
		if (null != mDataLoadTask && !mDataLoadTask.isCancelled()) {
			mDataLoadTask.cancel(true);
			mDataLoadTask = null;
		}
		ActionLogUtil.setActionEvent_lo(ActionMap.UA_LIST_COMM_SCROLL_PAGE, filterViewModel.getListPageNum());
		if (!AppCommonUtil.isNetworkAvailable(this)) {
			if (SearchHostActivity.LOG_TYPE.equals("area")) {
				LogUtil.setEvent(this, "link_fail", "area_list");
			} else {
				LogUtil.setEvent(this, "link_fail", "search_list");
			}
			// The flag and the page are reset so that a later scroll can try the same page again.
			loadingNextPage = false;
			filterViewModel.setListPageNum(filterViewModel.getListPageNum() - 1);
			DialogBoxUtil.showDialog("网络不给力");
		} else {
			mDataLoadTask = new DataLoadTask();
			mDataLoadTask.execute();
			showFooterView(FooterView.LOADING);
		}
	}

	// 私有函数，更改FooterView的显示
	private void showFooterView(FooterView footerView) {
		// The footer is made visible first and each state then sets its text, spinner and
		// clickability; HIDE_ALL hides it again.
		mListView.setFooterDividersEnabled(false);
		mFooterViewLoading.setVisibility(View.VISIBLE);
		if (footerView == FooterView.MORE) {// 有数据，显示“更多”
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
			((TextView) mFooterViewLoading.findViewById(R.id.property_loading)).setText(getResources().getString(
					R.string.more_data));
			mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
		} else if (footerView == FooterView.LOADING) {
			mFooterViewLoading.setClickable(false);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
			mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.VISIBLE);
			((TextView) mFooterViewLoading.findViewById(R.id.property_loading)).setText(getResources().getString(
					R.string.data_loading));
		} else if (footerView == FooterView.NO_CONNECTION) {
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
			mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
			((TextView) mFooterViewLoading.findViewById(R.id.property_loading)).setText(getResources().getString(
					R.string.no_connect));
		} else if (footerView == FooterView.NO_DATA) {
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
			mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
			((TextView) mFooterViewLoading.findViewById(R.id.property_loading)).setText(getResources().getString(
					R.string.no_data));
		} else if (footerView == FooterView.HIDE_ALL) {
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.GONE);
			mFooterViewLoading.setVisibility(View.GONE);
		} else if (footerView == FooterView.NO_MORE_DATA) {
			mFooterViewLoading.setClickable(false);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
			mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
			((TextView) mFooterViewLoading.findViewById(R.id.property_loading)).setText(getResources().getString(
					R.string.no_more_data));
		}
	}

	private void setDataToListView() {
		// Loads the first page for the opened community and replaces the list.
		new AsyncTask<Void, Void, List<Property>>() {
			@Override
			protected List<Property> doInBackground(Void... params) {
				List<Property> result = null;
				try {
					result = filterViewModel.searchByCommunity(minPrice, maxPrice);
				} catch (Exception e) {
				}
				return result;
			}

			protected void onPostExecute(List<Property> result) {
				if (MapMapActivity.this == null || MapMapActivity.this.isFinishing()) {
					return;
				}
				// A null result means the request failed; the retry footer appears only when some
				// items are already listed and more pages remain.
				if (result == null) {
					DialogBoxUtil.showDialog(getString(R.string.net_cannot_use));
					loadingNextPage = false;
					mListView.onRefreshComplete();
					if (null != mListData && mListData.size() > 0 && moreDataAvailable()) {
						showFooterView(FooterView.NO_CONNECTION);
					}
				} else if (result.size() == 0) {
					showFooterView(FooterView.NO_DATA);
					if (mListData.size() > 0) {
						mListData.clear();
						mListItemAdapter.notifyDataSetChanged();
					}
					mListView.onRefreshComplete();
				} else {
					// The old items are cleared here as well, because a refresh may not have
					// emptied the list.
					if (mListData.size() > 0) {
						mListData.clear();
					}
					mListData.addAll(result);
					if (moreDataAvailable()) {
						showFooterView(FooterView.MORE);
					} else {
						showFooterView(FooterView.NO_MORE_DATA);
					}
					mListItemAdapter.notifyDataSetChanged();
					mListView.onRefreshComplete();
				}
			}
		}.execute();
	}

	private void refreshFilterList() {
		// Loads price ranges for the current city and community, shown with the filter list's
		// refresh header.
		filterList.onRefreshing();
		new AsyncTask<Void, Void, List<Price>>() {
			@Override
			protected List<Price> doInBackground(Void... arg0) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("cityid", filterViewModel.getCityId());
				params.put("commid", filterViewModel.getCommId());
				String api = HaozuApiUtil.getHaozuApiHostNew() + "community.filterRange";
				String result;
				List<Price> mPriceList = null;
				try {
					result = HttpUtil.getMethodUseSign(api, params);
					// Renames min_price, max_price and price_id to lower, upper and id in the raw
					// text so fastjson maps them onto Price fields; the renaming applies to every
					// match in the response text.
					JSONObject jsonObj = JSONObject.parseObject(result.replace("min_price", "lower")
							.replace("max_price", "upper").replace("price_id", "id"));
					String status = jsonObj.getString("status");
					// Only an "ok" status yields a list; any other status or any exception leaves
					// the result null, which onPostExecute reports.
					if (null != status && status.equals("ok")) {
						String price = jsonObj.getString("price");
						mPriceList = JSON.parseArray(price, Price.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return mPriceList;
			}

			protected void onPostExecute(List<Price> mPriceList) {
				if (MapMapActivity.this == null || MapMapActivity.this.isFinishing()) {
					return;
				}
				filterList.onRefreshComplete();
				if (mPriceList == null) {
					DialogBoxUtil.showDialog(getString(R.string.net_cannot_use));
					return;
				}
				// 价格筛选的列表数据
				if (priceList.size() > 0)
					priceList.clear();
				// The 0/0 entry goes first only when the server returned ranges, matching the 0/0
				// bounds and row 0 set when the drawer opens.
				if (mPriceList.size() > 0) {
					Price price = new Price();
					price.setLower("0");
					price.setUpper("0");
					price.setId("0");
					priceList.add(0, price);
					priceList.addAll(mPriceList);
					rentFilterAdapter.setmListData(priceList);
					rentFilterAdapter.initValue();
				}
				rentFilterAdapter.notifyDataSetChanged();
			}
		}.execute();
	}

	public boolean moreDataAvailable() {
		// More pages exist while page * 10 is below the total, e.g. total 25: page 2 gives 20 <
		// 25, true; page 3 gives 30 < 25, false.
		int listPageNum = filterViewModel.getListPageNum();
		int pagesize = 10;
		int totle = filterViewModel.getLastTotal();
		return (listPageNum * pagesize < totle);
	}

	/**
	 * 取消搜索.
	 */
	private void cancelSearch() {
		// Leaves search mode: focus and keyboard go away, back returns in place of cancel, and the
		// suggestions give way to the filter tabs.
		autoEdit.clearFocus();
		hideSoftInput();
		back_btn.setVisibility(View.VISIBLE);
		cancel_btn.setVisibility(View.GONE);
		autoCommList.setVisibility(View.GONE);
		titleTv.setVisibility(View.GONE);
		expandTabView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 删除静态变量的值，再次定位
	*/
	public static void resetStaticValue(){
		mapCenter = null;
		curZoom = "12";
		curCityId = null;
	}

	/**
	 * Queries the autocomplete API and flattens three arrays into suggestion maps in the order
	 * communities, area, metro; entries without lat, lng or name are skipped, and seacrhNameList
	 * gets one display name for each map kept.
	 */
	protected class AutoCompleteTask extends AsyncTask<String, Void, List<Map<String, String>>> {
		@Override
		protected List<Map<String, String>> doInBackground(String... params) {
			List<Map<String, String>> result = new ArrayList<Map<String, String>>();
			HashMap<String, String> apiParams = new HashMap<String, String>();
			apiParams.put("cityid", cityId);
			apiParams.put("kw", params[0]);
			apiParams.put("page_size", "10");
			apiParams.put("map_type", "b");
			String api = HaozuApiUtil.getApiHostNew() + "community.autocomplete";
			String json;
			seacrhNameList.clear();
			try {
				json = HttpUtil.getMethodUseSign(api, apiParams);
				if (!RentafenJsonUtil.isStatusOk(json)) {
					return result;
				}
			} catch (Exception e) {
				return result;
			}
			// Past this point json passed the status check and is non-null.
			Log.e("haozu", json);
			seacrhNameList.clear();
			org.json.JSONObject obj;
			try {
				obj = new org.json.JSONObject(json);
			} catch (Exception e) {
				return result;
			}
			JSONArray houses = obj.optJSONArray("communities");
			if (houses == null || houses.length() == 0) {
			} else {
				for (int i = 0; i < houses.length(); i++) {
					org.json.JSONObject houseItem = houses.optJSONObject(i);
					if (houseItem == null)
						continue;
					String name = houseItem.optString("name").trim();
					int props = houseItem.optInt("props");
					String lat = houseItem.optString("lat").trim();
					String lng = houseItem.optString("lng").trim();
					String comm_id = houseItem.optString("id").trim();
					String flag = houseItem.optString("flag").trim();
					if (lat.equals("") || lng.equals("") || name.length() <= 0)
						continue;
					Map<String, String> map = new HashMap<String, String>();
					map.put("name", name);
					map.put("lat", lat);
					map.put("lng", lng);
					// Listing count as display text, e.g. 12 becomes "约 12 套".
					map.put("props", String.format("约 %1$d 套", props));
					// Flag "0" marks a community and "1" a street; any other flag leaves the map
					// without a type key.
					if (flag.equalsIgnoreCase("0"))
						map.put("type", "communities");
					else if (flag.equalsIgnoreCase("1"))
						map.put("type", "street");
					map.put("id", comm_id);
					result.add(map);
					seacrhNameList.add(name);
				}
			}

			JSONArray areaHouses = obj.optJSONArray("area");
			if (areaHouses == null || areaHouses.length() == 0) {

			} else {
				for (int i = 0; i < areaHouses.length(); i++) {
					org.json.JSONObject areaHouseItem = areaHouses.optJSONObject(i);
					if (areaHouseItem == null)
						continue;
					String area_name = areaHouseItem.optString("area_name").trim();
					String block_name = areaHouseItem.optString("block_name").trim();
					String lat = areaHouseItem.optString("lat").trim();
					String lng = areaHouseItem.optString("lng").trim();
					if (lat.equals("") || lng.equals("") || area_name.length() <= 0)
						continue;
					Map<String, String> map = new HashMap<String, String>();
					map.put("area_name", area_name);
					map.put("block_name", block_name);
					map.put("lat", lat);
					map.put("lng", lng);
					// A block named "不限" stands for the whole area, so it is typed "area";
					// otherwise "block".
					if (block_name.equals("不限")) {
						map.put("type", "area");
					} else {
						map.put("type", "block");
					}
					result.add(map);
					seacrhNameList.add(area_name + " " + block_name);
				}
			}
			JSONArray metroHouses = obj.optJSONArray("metro");
			if (metroHouses == null || metroHouses.length() == 0) {
			} else {
				for (int i = 0; i < metroHouses.length(); i++) {
					org.json.JSONObject metroHouseItem = metroHouses.optJSONObject(i);
					if (metroHouseItem == null)
						continue;
					String metro_name = metroHouseItem.optString("name").trim();
					String line = metroHouseItem.optString("line").trim();
					String lat = metroHouseItem.optString("lat").trim();
					String lng = metroHouseItem.optString("lng").trim();
					String id = metroHouseItem.optString("id").trim();
					if (lat.equals("") || lng.equals("") || metro_name.length() <= 0)
						continue;
					Map<String, String> map = new HashMap<String, String>();
					map.put("name", metro_name);
					map.put("metro_id", line);
					map.put("lat", lat);
					map.put("lng", lng);
					map.put("type", "metro");
					map.put("metro_station_id", id);
					result.add(map);
					seacrhNameList.add(metro_name + " " + line);
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(List<Map<String, String>> result) {
			if (MapMapActivity.this == null || MapMapActivity.this.isFinishing()) {
				return;
			}
			// adapterData and commData are both rebuilt from the same run, so list positions line
			// up with the maps.
			adapterData.clear();
			if (seacrhNameList != null)
				adapterData.addAll(seacrhNameList);
			adapter.notifyDataSetChanged();

			if (result != null && result.size() > 0) {
				titleTv.setVisibility(View.VISIBLE);
				titleTv.setText("可能的地点");
			} else {
				titleTv.setVisibility(View.GONE);
			}
			commData.clear();
			commData.addAll(result);
			// The background depends on whether any suggestions came back.
			if (commData == null || commData.size() <= 0) {
				autoCommList.setBackgroundColor(MapMapActivity.this.getResources()
						.getColor(R.color.popup_main_background));
			} else {
				autoCommList.setBackgroundColor(MapMapActivity.this.getResources().getColor(R.color.all_page_bg));
			}
		}
	}

	private void selectFistComm() {
		// Enter takes the first suggestion, if any, and moves the overlay there.
		if (commData != null && commData.size() > 0) {
			Map<String, String> map = commData.get(0);
			MapMapActivity.this.cancelSearch();
			_itemizedoverlay.setMap(map);
		} else {
			DialogBoxUtil.showDialog("没有符合条件的房源，请更改筛选条件或滑动、缩放地图试试");
		}
	}

	private class DataLoadTask extends AsyncTask<Void, Void, List<Property>> {
		/**
		 * Loads the next page and appends it; the caller raised the page number first.
		 */
		@Override
		protected List<Property> doInBackground(Void... arg0) {
			List<Property> result = null;
			try {
				result = filterViewModel.searchByCommunity(minPrice, maxPrice);
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Property> result) {
			if (MapMapActivity.this == null || MapMapActivity.this.isFinishing()) {
				return;
			}
			// On failure the page number is rolled back and the "more" footer is shown; tapping it
			// calls refreshList, which reloads from the first page.
			if (result == null) {
				DialogBoxUtil.showDialog(getString(R.string.net_cannot_use));
				LogUtil.setEvent(MapMapActivity.this, "search_no", SearchHostActivity.LOG_TYPE + "_list");
				filterViewModel.setListPageNum(filterViewModel.getListPageNum() - 1);
				showFooterView(FooterView.MORE);
				loadingNextPage = false;
			} else if (result.size() == 0) {
				showFooterView(FooterView.NO_DATA);
				DialogBoxUtil.showDialog("抱歉，没有符合条件的数据...");
				loadingNextPage = false;
				LogUtil.setEvent(MapMapActivity.this, "search_null", SearchHostActivity.LOG_TYPE + "_list");
			} else {
				mListData.addAll(result);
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
	/**
	 * dispatchMessage is overridden directly, so both codes are handled here: Delay reloads the
	 * overlay, Region resets the region tab and its selection.
	 */
	private Handler mHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			if (Delay == msg.what) {
				_itemizedoverlay.loadData();
			} else if (Region==msg.what){
				initExpandTabViewText(viewRegion, "区域不限");
				viewRegion.initSelect();
			}
		};
	};
}

/*
 * Draws rental-count markers on a Baidu MapView and fetches them again whenever the map is zoomed,
 * panned, filtered or searched. The zoom level picks one of three granularities: areas, blocks or
 * communities. Each loader takes the visible lat/lng box plus the filter model's city, price,
 * rent-type and room values and calls the region.getNumbers endpoint off the UI thread. On the UI
 * thread it then clears and redraws the marker views kept in _bottomViewList. Pans look up the new
 * center's address on a plain thread and post to a Handler, which either warns that the city was
 * left or reloads the current level. The fields levelType, isNeedRefresh, isListShow and apiTime
 * are shared by listeners and async callbacks, and they decide whether a late result is drawn or
 * dropped.
 */
package com.rentafen.android.haozu.activity.map.baidu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.alibaba.fastjson.JSON;
import com.rentafen.android.haozu.ActionMap;
import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.FilterViewModel;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.Areas;
import com.rentafen.android.haozu.model.entity.Blocks;
import com.rentafen.android.haozu.model.entity.Communitys;
import com.rentafen.android.haozu.util.ActionLogUtil;
import com.rentafen.android.haozu.util.RentafenJsonUtil;
import com.rentafen.android.haozu.util.AppCommonUtil;
import com.rentafen.android.haozu.util.DialogBoxUtil;
import com.rentafen.android.haozu.util.HaozuApiUtil;
import com.rentafen.android.haozu.util.HttpUtil;
import com.rentafen.android.haozu.util.MapViewUtilsBaidu;
import com.rentafen.android.haozu.view.EnhancedMapView;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Projection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MapMapOverlay
{
	/**
	 * Zoom 11–13: markers are district areas. This is also the starting level and the value
	 * initZoomLevel maps to zoom 13.
	 */
	public static final int LEVEL_AREA = 1;

	/**
	 * Zoom 14–15 while blocks are shown as markers.
	 */
	public static final int LEVEL_BLOCK_BLOCK = 13;

	/**
	 * Zoom 14–15 after the block loader found no block inside the screen and switched to community
	 * markers. The zoom listener treats it as the same range as LEVEL_BLOCK_BLOCK, so it does not
	 * force a block reload.
	 */
	public static final int LEVEL_BLOCK_COMM = 14;

	/**
	 * Zoom 16–18: one marker per community, with checked and selected states.
	 */
	public static final int LEVEL_COMM = 0;

	private final int markerDrawableHeight = 57;
	
	private final int communityListOffsetTop = 150;
	
	/**
	 * Pixel width of one 12sp character, used to size the round area and block markers.
	 */
	private float oneWordWidth;

	private Context mContext;

	private View popviewInMap;

	private ZoomControls zoomControlsInMap;

	public EnhancedMapView _mapView;

	/**
	 * Marker views currently on the map, in the order they were added; focus indexes refer to this
	 * order, and removeViewBelowThePoint empties it.
	 */
	public ArrayList<View> _bottomViewList = new ArrayList<View>();

	private OnMapMoveListener mMapMoveListener;

	/**
	 * Last community list drawn, used here only to bounds-check a focus index.
	 */
	private List<Communitys> communitys = null;

	/**
	 * Name of the searched community; isHasHouses compares trimmed names against it.
	 */
	private String currCommunityName = "";
	
	/**
	 * Set by a communities search in setMap and cleared after the next community result is
	 * handled, whether or not it matched.
	 */
	private boolean isSearch = false;

	private FilterViewModel filterViewModel;

	/**
	 * Community ids shown with the checked background. Filled by toCommunityList and, after each
	 * community redraw, replaced by the ids that were both checked and still drawn.
	 */
	private Map<String, String> HashCommId = new HashMap<String, String>();

	/**
	 * Scratch set rebuilt during one community redraw; addPointOnBaiduMap adds each already
	 * checked id it draws.
	 */
	private Map<String, String> IstHashCommId = new HashMap<String, String>();

	/**
	 * Geographic point of the last focused marker; movePointBack animates back to it.
	 */
	private GeoPoint selectGeoPoint;

	/**
	 * w and h give the screen pixel position that a focused marker is scrolled to.
	 */
	private int w;

	private int h;

	private int x1 = -1;

	private int y1 = -1;

	/**
	 * Granularity currently shown; read by loadData and by every loader callback to decide whether
	 * to draw.
	 */
	private int levelType = LEVEL_AREA;

	/**
	 * Start time of the community request whose background step ran last; older community results
	 * are discarded against it.
	 */
	private long apiTime = 0;

	private static final int OUTOFCITY = 0;

	private static final int REFRESHDATA = 1;

	private static final int NODATA = 2;

	private static final int FILTER = 3;

	/**
	 * Bound to the constructing thread's Looper, so the address-lookup thread in isOutOfCity can
	 * hand toasts and reloads back to it.
	 */
	private Handler _handler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == OUTOFCITY){
				// msg.obj carries the city name to show in the out-of-range toast.
				DialogBoxUtil.showToastDialogInRight("已超出" + msg.obj + "范围  ",
						500);
			} else if (msg.what == REFRESHDATA){
				//数据刷新
				DialogBoxUtil.showToastDialogInRight(mContext.getString(R.string.refreshing), 1000);
				// The popup is hidden before the markers it may be anchored to are redrawn.
				if (popviewInMap.getVisibility() == View.VISIBLE) {
					popviewInMap.setVisibility(View.GONE);
				}
				loadData();
				msg.arg1 = 0; 
			} else if(msg.what == NODATA){
				DialogBoxUtil.showToastDialogInRight(mContext.getString(R.string.no_network), 1000);
			} else if (msg.what == FILTER){
				// arg1 carries the target level constant for initZoomLevel.
				initZoomLevel(msg.arg1);
			}
			super.handleMessage(msg);
		}
	};

	private MapView.LayoutParams layoutParam;

	/**
	 * One-shot flag: when set, the next zoom change is ignored and the flag is cleared.
	 */
	private boolean isFromFilter;
	
	/**
	 * Forces the next load to redraw even when the level has not changed. It is true at
	 * construction and after initZoomLevel, and cleared by the zoom listener and by whichever
	 * loader callback draws.
	 */
	private boolean isNeedRefresh;

	/**
	 * Needs a context that is an Activity, which initValue casts, and a MapView that is an
	 * EnhancedMapView. The popup must be inflated before initValue adds it to the map, and the
	 * listeners are attached last.
	 */
	public MapMapOverlay(Drawable marker, Context context, MapView mapView) {
		super();

		this.mContext = context;
		this._mapView = (EnhancedMapView) mapView;
		isNeedRefresh = true;
		
		findViewsById();

		initValue(marker);

		initListenter();
	}

	private void findViewsById() {
		// popviewInMap
		popviewInMap = View.inflate(mContext, R.layout.view_activity_map_overlay_pop, null);
		popviewInMap.setVisibility(View.GONE);

	}

	private void initValue(Drawable marker) {
		oneWordWidth = AppCommonUtil.sp2px(mContext, 12);

		// Example: on a 720px-wide screen at density 2, w = 360 + 40 = 400 and h = 206 pixels.
		w = (RentafenApp.getScreenWidth((Activity) mContext) >> 1) + AppCommonUtil.dip2px(mContext, 20);
		h = AppCommonUtil.dip2px(mContext, 103);
		paddingRight = AppCommonUtil.dip2px(mContext, 18);
		paddingBottom = AppCommonUtil.dip2px(mContext, 10);

		// The popup is added once with a null point, offset upward by the marker drawable's
		// height; move2FocusPoint later sets its point.
		_mapView.addView(popviewInMap, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null,
				0, -marker
						.getMinimumHeight(), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));

		zoomControlsInMap = (ZoomControls) _mapView.getZoomControls();

		// Every request below reads city, price, rent type and room count from this model.
		filterViewModel = ModelManager.getFilterViewModel("SearchConditionModel.Map");

	}

	private void initListenter() {
		// On each pan: warn when offline, notify the outside listener, reset both search types,
		// store the new center as the near-search point, then check whether the center is still
		// inside the city.
		_mapView.setOnPanChangeListener(new EnhancedMapView.OnPanChangeListener()
		{

			@Override
			public void onPanChange(MapView view, GeoPoint newCenter,
					GeoPoint oldCenter) {
				
				if (AppCommonUtil.isNetworkAvailable(mContext) == false){
					DialogBoxUtil.showToastDialogInRight(mContext.getString(R.string.no_network), 1000);
				}
				
				if (mMapMoveListener != null) {
					mMapMoveListener.onMove(view, newCenter, oldCenter);
				}

				filterViewModel.setSearchInListType((byte) 0);
				filterViewModel.setSearchMapType((byte) 0);
				
				GeoPoint currentScreanCenter = newCenter;
				Double currentLat = currentScreanCenter.getLatitudeE6() / 1E6;
				Double currentLng = currentScreanCenter.getLongitudeE6() / 1E6;
				
				// The near-search point is first stored at full precision; isOutOfCity may
				// overwrite it with a three-decimal value.
				String lat = currentScreanCenter.getLatitudeE6() * 1e-6 + "";
				String lng = currentScreanCenter.getLongitudeE6() * 1e-6 + "";
				
				filterViewModel.setNearSearch(lat, lng);
				
				isOutOfCity(currentLat ,currentLng);
			}

		});
		
		// Maps the new zoom to a level and reloads only when the level changes, a refresh is
		// pending, or the level is communities.
		_mapView.setOnZoomChangeListener(new EnhancedMapView.OnZoomChangeListener()
		{

			@Override
			public void onZoomChange(MapView view, int newZoom, int oldZoom) {
				
				// Zooms below 11 load nothing, and a zoom caused by a filter change is skipped
				// once.
				if (newZoom < 11 || isFromFilter == true){
					isFromFilter = false;
					return;
				}
				
				//按照地图的缩放级别清除缩放级别
				int flag = -1;
				// Example: 13→14 with levelType LEVEL_AREA loads blocks. 14→15 with
				// LEVEL_BLOCK_COMM and no pending refresh loads nothing. 16→17 always reloads
				// communities. A zoom above 18 leaves flag at -1 and loads nothing.
				if (newZoom <= 13) {
					if (isNeedRefresh == true || levelType != LEVEL_AREA){
						levelType = LEVEL_AREA;
						flag = LEVEL_AREA;
					}
				} else if (newZoom >= 14 && newZoom <= 15) {
					if (isNeedRefresh == true || (levelType != LEVEL_BLOCK_BLOCK && levelType != LEVEL_BLOCK_COMM)){
						levelType = LEVEL_BLOCK_BLOCK;
						flag = LEVEL_BLOCK_BLOCK;
					}
				} else if (newZoom >= 16 && newZoom <= 18) {
					levelType = LEVEL_COMM;
					flag = LEVEL_COMM;
				}
				
				// Cleared before the load starts, so its callback draws only if levelType still
				// matches its own level.
				isNeedRefresh = false;
				if (flag == LEVEL_COMM){
					removeViewBelowThePoint();
					loadCommunityData();
				}else if (flag == LEVEL_AREA){
					removeViewBelowThePoint();
					loadAreaData();
				}else if (flag == LEVEL_BLOCK_BLOCK){
					removeViewBelowThePoint();
					loadBlockData();
				}
				
			}
		});
		
		

	}

	/**
	 * True when the community's trimmed name equals the searched name; false for a null community
	 * or a null name.
	 */
	public boolean isHasHouses(Communitys community) {
		if (community == null || community.getCommunity_name() == null) {
			return false;
		}

		return community.getCommunity_name().trim().equals(currCommunityName.trim());
	}

	/**
	 * index is a position in _bottomViewList.
	 */
	private void showPointPop(int index) {

		onChangeFocusPoint(index);

		move2FocusPoint();

	}

	// 更新打点视图
	private View lastView;

	private void onChangeFocusPoint(int index) {
		// Does nothing when the index is outside the last community list. The previously selected
		// marker is unselected before the new one is marked.
		if (communitys != null && communitys.size() > index) {
			View pointButtomView = _bottomViewList.get(index);

			//更新楼下的打点的状态
			if (lastView != null){
				((TextView) lastView.findViewById(R.id.text)).setSelected(false);
			}
			TextView tv = (TextView) pointButtomView.findViewById(R.id.text);
			tv.setBackgroundResource(R.drawable.mark_selector);
			tv.setSelected(true);
			lastView = pointButtomView;
			
		}
	}

	// 隐藏与选定视图无关的视图
	private void hideUnfocusCommunityView() {
		// Leaves every marker visible when nothing is selected.
		for (View view : _bottomViewList) {
			if (lastView != null && view != lastView){
				view.setVisibility(View.GONE);				
			}
		}
	}

	private void showAllCommunityViews() {
		for (View view : _bottomViewList) {
			view.setVisibility(View.VISIBLE);
		}

	}
	
	public String getCommidId(JSONObject jsonObject) {
		return RentafenJsonUtil.getCommidId(jsonObject);
	}

	/**
	 * Runs the address lookup on a new thread because it is a network call, and sends all UI work
	 * through _handler. Nothing happens when either coordinate is null or the lookup returns no
	 * map or an empty address.
	 */
	public void isOutOfCity(final Double currentLat, final Double currentLng) {
		if (currentLat != null && currentLng != null) {
			new Thread()
			{
				@Override
				public void run() {

					HashMap<String, String> map = MapViewUtilsBaidu.getAdressFormBaiduApi(currentLat.toString(), currentLng.toString());
					if (map != null){
						String address = map.get("formatted_address");
						if (address != null && !address.equals("")) {
							String cityName = ModelManager.getSearchFilterModel().getCityNameById(filterViewModel.getCityId());
							filterViewModel.setAddress(address);
							// Inside the city means the formatted address contains the city's name
							// followed by 市.
							if (cityName != null && address.contains(cityName + "市")) {
								
								// The search point is re-read from the map's current center, which
								// may have moved since the pan.
								GeoPoint currentScreanCenter = _mapView.getMapCenter();
								
								RentafenApp.getInstance().setSearchListNeedRefresh(true);
								filterViewModel.setCurrentCommunity(null);

								// Rounds to three decimals: a latitude E6 of 31234567 gives
								// 31234.567, rounded to 31235, then 31.235.
								String lat = Math.round(currentScreanCenter.getLatitudeE6() / 1E3) / 1E3 + "";
								String lng = Math.round(currentScreanCenter.getLongitudeE6() / 1E3) / 1E3 + "";
								
								filterViewModel.setNearSearch(lat, lng);

								Message msg = new Message();
								if (AppCommonUtil.isNetworkAvailable(mContext) == false){
									msg.what = NODATA;
									_handler.sendMessage(msg);
								}else{
									msg.what = REFRESHDATA;
									msg.obj = address;
									_handler.sendMessage(msg);
								}
							}else{
								// Outside the city, the stored address becomes the city name and
								// the handler shows an out-of-range toast.
								filterViewModel.setAddress(cityName);
								final Message msg = new Message();
								msg.what = OUTOFCITY;
								msg.obj = cityName;
								_handler.sendMessage(msg);
							}
						}
					}
				};
			}.start();
		}
	}
	
	/**
	 * 手势移动地图是调用，地图加载数据
	 */
	public void loadData() {
		// LEVEL_COMM and LEVEL_BLOCK_COMM both reload communities.
		if (levelType == LEVEL_COMM || levelType == LEVEL_BLOCK_COMM){
			loadCommunityData();
		}else if (levelType == LEVEL_AREA){
			loadAreaData();
		}else if (levelType == LEVEL_BLOCK_BLOCK){
			loadBlockData();
		}
	}

	/**
	 * Loads at most 30 areas inside the visible screen and draws them only if the level is still
	 * area.
	 */
	public void loadAreaData() {
		new AsyncTask<Void, Void, List<Areas>>()
		{
			@Override
			protected List<Areas> doInBackground(Void... params) {
				DialogBoxUtil.showToastDialogInRight("正在加载中", Integer.MAX_VALUE);
				List<Areas> areasList = null;
				try {
					// Pixel (0,0) is the top-left corner, which gives the maximum latitude and
					// minimum longitude. The bottom-right corner gives the minimum latitude and
					// maximum longitude.
					GeoPoint upLeftGeoPoint = _mapView.getProjection().fromPixels(0, 0);
					GeoPoint downRightGeoPoint = _mapView.getProjection().fromPixels(_mapView.getWidth(), _mapView.getHeight());

					String minlat = Math.round(downRightGeoPoint.getLatitudeE6() / 1E3) / 1E3 + "";
					String maxlng = Math.round(downRightGeoPoint.getLongitudeE6() / 1E3) / 1E3 + "";

					String maxlat = Math.round(upLeftGeoPoint.getLatitudeE6() / 1E3) / 1E3 + "";
					String minlng = Math.round(upLeftGeoPoint.getLongitudeE6() / 1E3) / 1E3 + "";

					HashMap<String, String> params1 = new HashMap<String, String>();
					params1.put("cityid", filterViewModel.getCityId());
					params1.put("maxlat", maxlat);
					params1.put("minlat", minlat);
					params1.put("maxlng", maxlng);
					params1.put("minlng", minlng);
					params1.put("min_price", filterViewModel.getMin_price());
					params1.put("max_price", filterViewModel.getMax_price());
					params1.put("renttype", filterViewModel.getRenttype());
					params1.put("roomnum", filterViewModel.getRoomnum());
					params1.put("map_type", "b");
					params1.put("type", "area");
					params1.put("limit", "30");

					String searchUrl = HaozuApiUtil.getHaozuApiHostNew() + "region.getNumbers";
					String result = HttpUtil.getMethodUseSign(searchUrl, params1);
					System.out.println("result------------>" + result);
					com.alibaba.fastjson.JSONObject resultJson = com.alibaba.fastjson.JSONObject.parseObject(result);
					String status = resultJson.getString("status");
					// Any status other than ok, or any exception, leaves the result null.
					if (status != null && status.equals("ok")){
						String areas = resultJson.getString("areas");
						areasList = JSON.parseArray(areas, Areas.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return areasList;
			}

			@Override
			protected void onPostExecute(List<Areas> result) {
				
				DialogBoxUtil.hideDialog();
				// Results are dropped when the activity is finishing or the list drawer is open.
				if (mContext == null || ((Activity) mContext).isFinishing()) {
					return;
				}
				if (isListShow == true){
					return;
				}
				
				// Drawn only if a refresh is pending or the level is still area; otherwise a later
				// zoom has taken over.
				if (isNeedRefresh == true || levelType == LEVEL_AREA){
					isNeedRefresh = false;				
				}else{
					return;
				}
				
				removeViewBelowThePoint();

				// 判断网络是否畅通
				if (AppCommonUtil.isNetworkAvailable(mContext) == false) {
					DialogBoxUtil.showDialog("网络不给力");
					return;
				}
				

				// A null result leaves the map empty after the clear; an empty list shows the
				// no-data hint.
				if (result != null) {
					if (result.size() > 0) {
						areas2MapPoint(result);
					} else {
						AppCommonUtil.LoadNoDataInMap();
					}
				}

			}
		}.execute();
	}
	
	/**
	 * Loads up to 100 blocks in the visible box. At LEVEL_BLOCK_BLOCK the result may instead
	 * trigger a switch to community markers.
	 */
	private void loadBlockData() {
		new AsyncTask<Void, Void, List<Blocks>>()
		{
			@Override
			protected List<Blocks> doInBackground(Void... params) {
				DialogBoxUtil.showToastDialogInRight("正在加载中", Integer.MAX_VALUE);
				List<Blocks> blocksList = null; 
				try {
					GeoPoint upLeftGeoPoint = _mapView.getProjection().fromPixels(0, 0);
					GeoPoint downRightGeoPoint = _mapView.getProjection().fromPixels(_mapView.getWidth(), _mapView.getHeight());					

					String minlat = Math.round(downRightGeoPoint.getLatitudeE6() / 1E3) / 1E3 + "";
					String maxlng = Math.round(downRightGeoPoint.getLongitudeE6() / 1E3) / 1E3 + "";

					String maxlat = Math.round(upLeftGeoPoint.getLatitudeE6() / 1E3) / 1E3 + "";
					String minlng = Math.round(upLeftGeoPoint.getLongitudeE6() / 1E3) / 1E3 + "";

					HashMap<String, String> params1 = new HashMap<String, String>();
					params1.put("cityid", filterViewModel.getCityId());
					params1.put("maxlat", maxlat);
					params1.put("minlat", minlat);
					params1.put("maxlng", maxlng);
					params1.put("minlng", minlng);
					params1.put("min_price", filterViewModel.getMin_price());
					params1.put("max_price", filterViewModel.getMax_price());
					params1.put("renttype", filterViewModel.getRenttype());
					params1.put("roomnum", filterViewModel.getRoomnum());
					params1.put("type", "block");
					params1.put("limit", "100");
					params1.put("map_type", "b");

					String searchUrl = HaozuApiUtil.getHaozuApiHostNew() + "region.getNumbers";
					String result = HttpUtil.getMethodUseSign(searchUrl, params1);
					
					com.alibaba.fastjson.JSONObject resultJson = com.alibaba.fastjson.JSONObject.parseObject(result);
					String status = resultJson.getString("status");
					if (status != null && status.equals("ok")){
						String blocks = resultJson.getString("blocks");
						blocksList = JSON.parseArray(blocks, Blocks.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return blocksList;
			}

			@Override
			protected void onPostExecute(List<Blocks> result) {
				
				
				DialogBoxUtil.hideDialog();
				if (mContext == null || ((Activity) mContext).isFinishing()) {
					return;
				}
				
				if (isListShow == true){
					return;
				}
				
				//当前层级是block级别时，判断是否应该加载小区
				if (levelType == LEVEL_BLOCK_BLOCK){
					// No blocks at all: switch to LEVEL_BLOCK_COMM and load communities instead.
					if (result == null || result.size() == 0){
						levelType = LEVEL_BLOCK_COMM;
						loadCommunityData();
						return;
					}else if(result.size() > 0){
						// Otherwise communities load only if no block center lies inside the
						// screen box. Example: with the screen spanning latitudes 31.20 to 31.25,
						// a lone block at 31.30 is outside, so communities load. Any exception in
						// this check is swallowed and the blocks are drawn.
						try {
							GeoPoint upLeftGeoPoint = _mapView.getProjection().fromPixels(0, 0);
							GeoPoint downRightGeoPoint = _mapView.getProjection().fromPixels(_mapView.getWidth(), _mapView.getHeight());
							
							double minlat = downRightGeoPoint.getLatitudeE6() / 1000.0 / 1000.0;
							double maxlng = downRightGeoPoint.getLongitudeE6() / 1000.0 / 1000.0;

							double maxlat = upLeftGeoPoint.getLatitudeE6() / 1000.0 / 1000.0;
							double minlng = upLeftGeoPoint.getLongitudeE6() / 1000.0 / 1000.0;
							
							boolean isLoadComm = true;
							for (int i = 0; i < result.size(); i++) {
								Blocks temp = result.get(i);
								String lat = temp.getLat();
								String lng = temp.getLng();
								// Blocks with empty coordinates are not tested.
								if (!lat.equals("") && !lng.equals("")){
									double blockLat = Double.parseDouble(lat);
									double blockLng = Double.parseDouble(lng);
									// 有板块落在当前屏幕内时不加载小区
									if (!(blockLat > maxlat 
											|| blockLat < minlat 
											|| blockLng > maxlng 
											|| blockLng < minlng)){
										isLoadComm = false;
									}
								}
							}
							
							if (isLoadComm == true){
								levelType = LEVEL_BLOCK_COMM;
								loadCommunityData();
								return;
							}
						} catch (Exception e) {
								
						}
						
					}
				}
				
				// Same guard as the area loader, applied to the block level.
				if (isNeedRefresh == true || levelType == LEVEL_BLOCK_BLOCK){
					isNeedRefresh = false;				
				}else{
					return;
				}
				
				removeViewBelowThePoint();

				// 判断网络是否畅通
				if (AppCommonUtil.isNetworkAvailable(mContext) == false) {
					return;
				}

				// Unlike the area loader, a null result here shows the poor-network dialog.
				if (result == null) {
					DialogBoxUtil.showDialog("网络不给力");
				} else {
					if (result.size() > 0) {
						blocks2MapPoint(result);
					} else {
						AppCommonUtil.LoadNoDataInMap();
					}
				}

			}
		}.execute();
	}
	
	/**
	 * Loads up to 100 communities; only the result of the request whose background step ran last
	 * is drawn.
	 */
	public void loadCommunityData() {
		new AsyncTask<Void, Void, List<Communitys>>()
		{
			// Captured when the task object is built, on the caller's thread.
			private long time = System.currentTimeMillis()	;

			@Override
			protected List<Communitys> doInBackground(Void... params) {
				// Each background run claims apiTime. In onPostExecute, a task whose time no
				// longer matches was superseded and returns early.
				apiTime = time;
				DialogBoxUtil.showToastDialogInRight("正在加载中", Integer.MAX_VALUE);
				List<Communitys> communityList = null;
				try {
					
					// The box is widened by 50 pixels on every side, so communities just off
					// screen also get markers.
					GeoPoint upLeftGeoPoint = _mapView.getProjection().fromPixels(-50, -50);
					GeoPoint downRightGeoPoint = _mapView.getProjection().fromPixels(_mapView.getWidth() + 50, _mapView.getHeight() + 50);
					

					String minlat = Math.round(downRightGeoPoint.getLatitudeE6() / 1E3) / 1E3 + "";
					String maxlng = Math.round(downRightGeoPoint.getLongitudeE6() / 1E3) / 1E3 + "";

					String maxlat = Math.round(upLeftGeoPoint.getLatitudeE6() / 1E3) / 1E3 + "";
					String minlng = Math.round(upLeftGeoPoint.getLongitudeE6() / 1E3) / 1E3 + "";

					HashMap<String, String> params1 = new HashMap<String, String>();
					params1.put("cityid", filterViewModel.getCityId());
					params1.put("maxlat", maxlat);
					params1.put("minlat", minlat);
					params1.put("maxlng", maxlng);
					params1.put("minlng", minlng);
					params1.put("min_price", filterViewModel.getMin_price());
					params1.put("max_price", filterViewModel.getMax_price());
					params1.put("renttype", filterViewModel.getRenttype());
					params1.put("roomnum", filterViewModel.getRoomnum());
					params1.put("type", "community");
					params1.put("limit", "100");
					params1.put("map_type", "b");

					String searchUrl = HaozuApiUtil.getHaozuApiHostNew() + "region.getNumbers";
					String result = HttpUtil.getMethodUseSign(searchUrl, params1);
					com.alibaba.fastjson.JSONObject resultJson = com.alibaba.fastjson.JSONObject.parseObject(result);
					String status = resultJson.getString("status");
					if (status != null && status.equals("ok")){
						String communities = resultJson.getString("communities");
						communityList = JSON.parseArray(communities, Communitys.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return communityList;
			}

			@Override
			protected void onPostExecute(List<Communitys> result) {
				DialogBoxUtil.hideDialog();
				if (mContext == null || ((Activity) mContext).isFinishing()) {
					return;
				}
				
				//取当前的最大值
				if (apiTime != time){
					System.out.println("apiTime---------"+apiTime+"time---------"+time);
					return;
				}
				
				if (isListShow == true){
					return;
				}
				
				
				// Both community levels, or a pending refresh, let the result be drawn.
				if (isNeedRefresh == true || levelType == LEVEL_COMM || levelType == LEVEL_BLOCK_COMM){
					isNeedRefresh = false;				
				}else{
					return;
				}
				
				removeViewBelowThePoint();
				// 判断网络是否畅通
				if (AppCommonUtil.isNetworkAvailable(mContext) == false) {
					DialogBoxUtil.showDialog("网络不给力");
					return;
				}

				// A failed or empty response also ends a pending community search.
				if (result == null) {
					isSearch = false;
					DialogBoxUtil.showDialogInTime("没有符合条件的房源，请更改筛选条件或滑动、缩放地图试试", 0);
				} else {
					if (result.size() > 0) {
						community2MapPoint(result);
					} else {
						isSearch = false;
						AppCommonUtil.LoadNoDataInMap();
					}
				}

			}
		}.execute();
	}

	/**
	 * Markers are added in reverse, so _bottomViewList index 0 holds the last result. A result
	 * without coordinates or count gets no marker, so a match's view index counts only the results
	 * after it that have one. For example, with 5 results all on the map a match at i=3 is view
	 * index 1.
	 */
	private void community2MapPoint(List<Communitys> result) {
		communitys = result;
		if (result == null || result.size() == 0)
			return;
		// Order matters. IstHashCommId is cleared before drawing, filled by addPointOnBaiduMap for
		// already checked ids, then copied over HashCommId, so checked ids that were not drawn are
		// dropped.
		IstHashCommId.clear();

		for (int i = result.size() - 1; i >= 0; i--) {
			Communitys temp = result.get(i);
			Double lat = temp.getLat();
			Double lng = temp.getLng();
			Integer props = temp.getNumbers();

			if (hasMarker(temp)) {
				addPointOnBaiduMap(lat, lng, props, null, temp);
			}
		}
		HashCommId.clear();
		HashCommId.putAll(IstHashCommId);

		// For a search, the first community in drawing order whose name matches is focused, if it
		// has a marker, and then opened in the list.
		if (isSearch) {		
			boolean containFlag = false;
			int marker = 0;
			for (int i = result.size() - 1; i >= 0; i--) {
				Communitys temp = result.get(i);
				boolean onMap = hasMarker(temp);
				if (isHasHouses(temp)) {
					if (onMap) {
						showPointPop(marker);
					}
					toCommunityList(temp);
					containFlag = true;
					break;
				} 
				if (onMap) {
					marker++;
				}
			}
			isSearch = false;
			if (!containFlag){
				// No match: drop the pin at the searched point and show the search-type message.
				// The pin is removed first so the same view is not added twice.
				if (thumbtackView != null) {
					_mapView.removeView(thumbtackView);
				} else {
					thumbtackView = new View(mContext);
					thumbtackView.setBackgroundResource(R.drawable.pin_0504);
				}
				_mapView.addView(thumbtackView, layoutParam);

				showDifToast(searchType);
			}
		}

		// 确保缩放按钮都位于顶层
		if (zoomControlsInMap != null) {
			zoomControlsInMap.bringToFront();
		}
	}

	/** A community gets a marker only with coordinates and a count. */
	private static boolean hasMarker(Communitys community) {
		return community.getLat() != null && community.getLng() != null && community.getNumbers() != null;
	}

	/**
	 * Areas with a blank latitude or longitude are skipped; an area also needs a count and a name
	 * to get a marker.
	 */
	private void areas2MapPoint(List<Areas> result) {
		if (result == null || result.size() == 0)
			return;

		for (int i = result.size() - 1; i >= 0; i--) {
			Areas temp = result.get(i);
			if(temp.getLat().trim().equals("") || temp.getLng().trim().equals(""))
				continue;
			Double lat = Double.parseDouble(temp.getLat());
			Double lng = Double.parseDouble(temp.getLng());
			Integer props = temp.getNumbers();
			if (lat != null && lng != null && props != null && temp.getArea_name() != null){
				addPointOnBaiduMap(lat, lng, props, temp.getArea_name(), null);
			}
		}

		// 确保缩放按钮都位于顶层
		if (zoomControlsInMap != null) {
			zoomControlsInMap.bringToFront();
		}
	}
	

	
	/**
	 * Same as areas2MapPoint, except that a missing block name still gets a marker with an empty
	 * title.
	 */
	private void blocks2MapPoint(List<Blocks> result) {

		if (result == null || result.size() == 0)
			return;

		for (int i = result.size() - 1; i >= 0; i--) {
			Blocks temp = result.get(i);
			if(temp.getLat().trim().equals("") || temp.getLng().trim().equals(""))
				continue;
			Double lat = Double.parseDouble(temp.getLat());
			Double lng = Double.parseDouble(temp.getLng());
			Integer props = temp.getNumbers();
			if (lat != null && lng != null && props != null){
				addPointOnBaiduMap(lat, lng, props, temp.getBlock_name(), null);
			}
		}

		// 确保缩放按钮都位于顶层
		if (zoomControlsInMap != null) {
			zoomControlsInMap.bringToFront();
		}
	}

	/**
	 * Inflates one marker view, sets its label and click action by level, adds it at the point and
	 * records it in _bottomViewList. At community levels a null community returns before the view
	 * is added.
	 */
	private void addPointOnBaiduMap(Double lat, Double lng, Integer props, String name, final Communitys temp) {
		String title = (name == null) ? "" : name;
		
		if (lat == null || lng == null) {
			return;
		}

		// Coordinates are stored in microdegrees: 31.2345 becomes 31234500.
		final GeoPoint geoPoint = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
		
		MyOverlayItem overlayitem = new MyOverlayItem(geoPoint, String.valueOf(props), 0);
		
		View pointButtomView = View.inflate(mContext, R.layout.view_activity_map_point_buttom, null);
		MapView.LayoutParams pointButtomLayout = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, geoPoint, 0, 0, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

		int textSize;
		// Counts above 99 use a smaller font; at community levels they also show as 99+.
		if (props > 99){
			textSize = 11;				
		}else{		
			textSize = 12;
		}				

		final TextView mBtn = (TextView) pointButtomView.findViewById(R.id.text);

		mBtn.setTextSize(textSize);

		String mBtnText = "";
		if (props > 99){
			mBtnText = "99+";			
		}else{
			mBtnText = props + "";
		}

		// Area and block markers show the name over the count with 套, in a square sized to fit.
		if (levelType != LEVEL_COMM && levelType != LEVEL_BLOCK_COMM){
			mBtnText = title + "\n";
			mBtnText = mBtnText + props + "套";
			

			// Example with oneWordWidth 24 px, a two-character name and a count of 120: upWidth is
			// 48 and downWidth is (3+4)*24/2 = 84. The minimum is 96, so side = 96 + 5 = 101 px.
			int upWidth = (int) (title.length() * oneWordWidth);
			int downWidth = (int) ((String.valueOf(props).length() + 4) * oneWordWidth) >> 1;
			int defaultRadius = (int) (4 * oneWordWidth);
			
			int side = upWidth > downWidth ? upWidth :downWidth;
			side = side > defaultRadius ? side : defaultRadius;
			side += 5;
			
			ViewGroup.LayoutParams lp = mBtn.getLayoutParams();
			lp.width = side;
			lp.height = side;
			
			mBtn.setPadding(0, 0, 0, 0);
			mBtn.setBackgroundResource(R.drawable.selector_map_comm_marker_bg);
			
			// Tapping centers on the marker and zooms in one step; the zoom listener then loads
			// the next level.
			mBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					_mapView.getController().setCenter(geoPoint);
					removeViewBelowThePoint();
					if (levelType == LEVEL_BLOCK_BLOCK){
						ActionLogUtil.setActionEvent(ActionMap.UA_MAP_MAP_PLATE_ANNOTATION);
						_mapView.getController().setZoom(16);
					}else if (levelType == LEVEL_AREA){
						ActionLogUtil.setActionEvent(ActionMap.UA_MAP_MAP_AREA_ANNOTATION);
						_mapView.getController().setZoom(14);
					}
				}
			});
		}else{
			mBtn.getPaint().setFakeBoldText(true);
			mBtn.setPadding(0, 0, paddingRight, paddingBottom);
			
			if (temp == null){
				return;
			}
			
			String commid = temp.getCommunity_id();
	
			// Communities checked before keep the checked background and are carried into the new
			// checked set.
			if (HashCommId.get(commid) != null){
				mBtn.setBackgroundResource(R.drawable.mark_checked_selector);
				IstHashCommId.put(commid, commid);
			}
			
			// Tapping a community raises all markers, moves the selection to this one, scrolls it
			// into focus and opens its list.
			pointButtomView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View pointButtomView) {
					if (temp == null){
						return;
					}
					
					for (View view : _bottomViewList) {
						view.bringToFront();
					}
					
					ActionLogUtil.setActionEvent(ActionMap.UA_MAP_MAP_COMM_ANNOTATION);
						
						if (lastView != null){
							((TextView) lastView.findViewById(R.id.text)).setSelected(false);	
						}
						TextView tv = (TextView) pointButtomView.findViewById(R.id.text);
						tv.setSelected(true);
						tv.setBackgroundResource(R.drawable.mark_selector);
						pointButtomView.bringToFront();
						if(zoomControlsInMap != null){
							zoomControlsInMap.bringToFront();
						}
						
						lastView = pointButtomView;
	
						move2FocusPoint();
						
						ActionLogUtil.setActionEvent_ot(ActionMap.UA_LIST_COMM_PROP_ONVIEW);
						
						toCommunityList(temp);
				}
			});
		}


		mBtn.setText(mBtnText);

		_mapView.addView(pointButtomView, pointButtomLayout);
		// The tag carries the geographic point that move2FocusPoint reads back.
		pointButtomView.setTag(overlayitem);
		_bottomViewList.add(pointButtomView);
		
		// Keeps the search pin above newly added markers.
		if (thumbtackView != null) {
			thumbtackView.bringToFront();
		}
	}

	/**
	 * Removes every marker view from the map and empties the list; the popup and the pin stay.
	 */
	private void removeViewBelowThePoint() {
		
		System.out.println("_bottomViewList----------"+_bottomViewList.size());
		if (_bottomViewList != null && _bottomViewList.size() > 0) {
			System.out.println("-----------------------666666----------");
			for (int i = 0; i < _bottomViewList.size(); i++) {
				_mapView.removeView(_bottomViewList.get(i));
			}
			_bottomViewList.clear();
		}
		
	}

	/**
	 * True while the list drawer is open; every loader drops its result during that time.
	 */
	private boolean isListShow;

	public void onDrawerOpen() {
		isListShow = true;
	}

	/**
	 * Closing restores all markers and returns the map to the focused point.
	 */
	public void onDrawerClose() {
		isListShow = false;
		movePointBack();
	}

	/**
	 * Needs lastView to be a marker view tagged by addPointOnBaiduMap. Anchors the popup at that
	 * marker, scrolls the map by the marker's pixel offset from (w, h) so the marker lands there,
	 * then hides the other markers.
	 */
	private void move2FocusPoint() {
		Projection projection = _mapView.getProjection();
		MapView.LayoutParams geoLP = (MapView.LayoutParams) popviewInMap.getLayoutParams();
		geoLP.point = ((MyOverlayItem) lastView.getTag()).point;
		Point p = new Point();
		projection.toPixels(geoLP.point, p);
		x1 = p.x;
		y1 = p.y;
		selectGeoPoint = geoLP.point;

		_mapView.getController().scrollBy(x1 - w, y1 - h);

		hideUnfocusCommunityView();
	}

	private void movePointBack() {
		showAllCommunityViews();
		// The previously focused marker is shown as checked rather than selected.
		if (lastView != null){
			((TextView) lastView.findViewById(R.id.text)).setBackgroundResource(R.drawable.mark_checked_selector);	
		}
		if (selectGeoPoint != null) {
			_mapView.getController().animateTo(selectGeoPoint);
		}
	}

	/**
	 * A coordinate that fails to parse stays 0.0. Centers the map, then switches level through
	 * initZoomLevel.
	 */
	public void move2Point(final int type, final String latStr, final String lngStr) {
		
		double lat = 0.0;
		double lng = 0.0;
		try {
			lat = Double.parseDouble(latStr);
			lng = Double.parseDouble(lngStr);
		} catch (Exception e) {
		}
		
		GeoPoint geoPoint = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
		_mapView.getController().setCenter(geoPoint);
		
		initZoomLevel(type);
	}

	/**
	 * Needs mContext to be a MapMapActivity.
	 */
	private void toCommunityList(Communitys data) {

		String commName = data.getCommunity_name();
		String comm_id = data.getCommunity_id();

		// Marks the community as checked, so later redraws keep its checked background.
		HashCommId.put(comm_id, comm_id);
		filterViewModel.setCommId(comm_id);
		
		((MapMapActivity) mContext).setListTitle(commName);
		

		((MapMapActivity) mContext).showListView();

	}

	/**
	 * Marker data kept in a view tag.
	 */
	private class MyOverlayItem {
		public GeoPoint point;

		public String title;

		public int id;

		public MyOverlayItem(GeoPoint point, String title, int id) {
			this.point = point;
			this.title = title;
			this.id = id;
		}
	}

	private int searchType;

	private View thumbtackView;
	
	private int paddingRight;
	
	private int paddingBottom;
	
	
	/**
	 * Expects lat, lng and type keys. A missing or non-numeric lat or lng throws, and a missing
	 * type throws on the comparison.
	 */
	public void setMap(Map<String, String> map) {

		String name = map.get("name");
		String type = map.get("type");
		
		double lat = Double.parseDouble(map.get("lat"));
		double lng = Double.parseDouble(map.get("lng"));
			
		GeoPoint geoPoint = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));

		if (name != null)
			currCommunityName = name;

		_mapView.getController().setCenter(geoPoint);

		// Keeps the pin's layout, so community2MapPoint can place the pin later if a search finds
		// no match.
		layoutParam = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, geoPoint, 0, 0, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		// An existing pin is removed first, because a view can be added to only one parent.
		if (thumbtackView != null) {
			_mapView.removeView(thumbtackView);
		} else {
			thumbtackView = new View(mContext);
			thumbtackView.setBackgroundResource(R.drawable.pin_0504);
		}
		if (type.equalsIgnoreCase("metro")) {
			searchType = 1;		
			_mapView.addView(thumbtackView, layoutParam);
			
			// When the map is already at the target zoom, data is loaded directly; otherwise
			// setZoom is left to trigger the zoom listener's load.
			if(_mapView.getZoomLevel() == 18){
				loadCommunityData();			
			}else{
				_mapView.getController().setZoom(18);
			}

		} else if (type.equalsIgnoreCase("area")) {
			// An area search targets zoom 14–15, so it shows blocks.
			searchType = 2;
			_mapView.addView(thumbtackView, layoutParam);

			if(_mapView.getZoomLevel() == 14 || _mapView.getZoomLevel() == 15){
				loadBlockData();			
			}else{
				_mapView.getController().setZoom(14);
			}
		} else if (type.equalsIgnoreCase("block")) {
			searchType = 3;
			_mapView.addView(thumbtackView, layoutParam);
			
			if(_mapView.getZoomLevel() == 16){
				loadCommunityData();			
			}else{
				_mapView.getController().setZoom(16);
			}
		} else if (type.equalsIgnoreCase("communities")) {
			// A community search places no pin here; community2MapPoint focuses the match or adds
			// the pin.
			searchType = 4;
			isSearch = true;
			
			if(_mapView.getZoomLevel() == 18){
				loadCommunityData();			
			}else{
				_mapView.getController().setZoom(18);
			}
		} else if (type.equalsIgnoreCase("street")) {
			// A street search keeps the current zoom and loads communities right away.
			searchType = 5;
			_mapView.addView(thumbtackView, layoutParam);
			loadCommunityData();
		}

	}
	public void setmMapMoveListener(OnMapMoveListener mapMoveListener) {
		this.mMapMoveListener = mapMoveListener;
	}

	public interface OnMapMoveListener {
		public void onMove(MapView view, GeoPoint newCenter, GeoPoint oldCenter);
	}

	
	/**
	 * Sets the level and zoom for a filter or a jump. The same level posts a refresh; another
	 * level sets zoom 16, 14 or 13 and lets the zoom listener load. isFromFilter is set only when
	 * at least two flags are passed and the first is true.
	 */
	public void initZoomLevel(final int type,boolean... isInit) {
		isNeedRefresh = true;
		if (type == levelType){
			final Message msg = new Message();
			msg.what = REFRESHDATA;
			_handler.sendMessage(msg);
		}else{
			if (isInit != null && isInit.length > 1 && isInit[0]){
				isFromFilter = true;
			}
			levelType = type;
			if (levelType == LEVEL_COMM){
				_mapView.getController().setZoom(16);
			}else if (levelType == LEVEL_BLOCK_BLOCK){
				_mapView.getController().setZoom(14);
			}else if (levelType == LEVEL_AREA){
				_mapView.getController().setZoom(13);
			}					
		}
	}
	
	/**
     * 显示DifToast
     */
    private void showDifToast(int searchType) {
        // Only a communities search (4) has a message.
        switch (searchType) {
            case 4:
                DialogBoxUtil.showDialog("该小区没有符合条件的房源，看看附近的其他房源");
                break;
           default:
             break;
        }
    }

}

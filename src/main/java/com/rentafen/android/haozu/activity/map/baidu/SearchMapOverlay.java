/*
 * Draws a count marker for each community as a child view of an EnhancedMapView and reacts to the
 * user moving the map. A pan writes the new centre into the shared filter model. It then
 * reverse-geocodes on a background thread; if the address contains the current city's name
 * followed by "市", the main-thread handler reloads, and otherwise it reports leaving the city.
 * loadData runs an AsyncTask that queries the filter model around the map centre and replaces all
 * markers. Tapping a marker highlights it and opens ListInMapActivity. Pan and zoom counts
 * gathered between onResume and onPause are sent to LogUtil. The context must be a
 * SearchMapActivity.
 */
package com.rentafen.android.haozu.activity.map.baidu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.rentafen.android.haozu.ActionMap;
import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.ListInMapActivity;
import com.rentafen.android.haozu.activity.SearchHostActivity;
import com.rentafen.android.haozu.model.FilterViewModel;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.Community;
import com.rentafen.android.haozu.util.ActionLogUtil;
import com.rentafen.android.haozu.util.RentafenJsonUtil;
import com.rentafen.android.haozu.util.AppCommonUtil;
import com.rentafen.android.haozu.util.DialogBoxUtil;
import com.rentafen.android.haozu.util.LogUtil;
import com.rentafen.android.haozu.util.MapViewUtilsBaidu;
import com.rentafen.android.haozu.util.PicUtil;
import com.rentafen.android.haozu.view.EnhancedMapView;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SearchMapOverlay {
	/**
	 * Attached as the tag of each marker view; title holds the community count as text and id is
	 * always 0 here.
	 */
	class MyOverlayItem {
		public GeoPoint point;
		public String title;
		public int id;

		public MyOverlayItem(GeoPoint point, String title, int id) {
			this.point = point;
			this.title = title;
			this.id = id;
		}
	}

	private EnhancedMapView _mapView;
	private Context mContext;
	/**
	 * Counts since the last onResume, reported and zeroed in onPause.
	 */
	private int zoomInCount, zoomOutCount, moveMapCount;
	private ZoomControls zoomControls;
	/**
	 * Marker views now on the map; removeViewBelowThePoint empties both the map and this list.
	 */
	private ArrayList<View> _bottomViewList = new ArrayList<View>();
	/**
	 * Written by the background query and read on the main thread by getDefaultPopwindow.
	 */
	private List<Community> communityList = null;
	private FilterViewModel filterViewModel = ModelManager.getFilterViewModel(SearchHostActivity.SearchConditionModel_key);
	/**
	 * Set by every pan and cleared only when a listener is present and notified, so the listener
	 * sees just the first load after a pan.
	 */
	private boolean hasMoveMap = false;
	
	private final int OUTOFCITY = 0;
	private final int REFRESHDATA = 1;
	private final int NODATA = 2;
	
	private View focusView;
	
	/**
	 * Created on the constructing thread's looper, so the geocoding thread posts its dialogs and
	 * reloads back to that thread.
	 */
	private Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == OUTOFCITY) {
				// msg.obj carries the city name sent by isOutOfCity.
				DialogBoxUtil.showDialogInTime("已超出" + msg.obj + "范围  ",500);
			} else if( msg.what == REFRESHDATA) {
				DialogBoxUtil.showDialogInTime(mContext.getString(R.string.refreshing),1000);
				// 请求数据
				loadData();
				msg.arg1 = 0;
			}
			else if( msg.what == NODATA) {
				DialogBoxUtil.showDialogInTime(mContext.getString(R.string.no_network),1000);
			}
			super.handleMessage(msg);
		}
	};
	
	public SearchMapOverlay(Drawable defaultMarker, Context context, MapView mapView) {
		mContext = context;
		_mapView = (EnhancedMapView) mapView;
		_mapView.setOnPanChangeListener(new EnhancedMapView.OnPanChangeListener() {
			@Override
			public void onPanChange(MapView view,GeoPoint newCenter,GeoPoint oldCenter) {
				hasMoveMap = true;
				moveMapCount++;
				
				// Only a warning; the filter update and geocoding request still go ahead.
				if(!AppCommonUtil.isNetworkAvailable(mContext)) {
					DialogBoxUtil.showDialogInTime(mContext.getString(R.string.no_network), 1000);
				}
				// Both search types are reset to 0 because the search is now a point search around
				// the new centre.
				filterViewModel.setSearchInListType((byte)0);
				filterViewModel.setSearchMapType((byte)0);
				
				GeoPoint currentScreanCenter = newCenter;
				// Microdegrees back to degrees, e.g. 12500000 gives 12.5.
				Double currentLat = (currentScreanCenter.getLatitudeE6()) / 1e6;
				Double currentLng = (currentScreanCenter.getLongitudeE6()) / 1e6;
				String lat = ""+ currentScreanCenter.getLatitudeE6() * 1e-6;
				String lng = ""+ currentScreanCenter.getLongitudeE6() * 1e-6;
				// A provisional near-search point; isOutOfCity replaces it with rounded values
				// when the centre is inside the city.
				filterViewModel.setNearSearch(lat, lng);
				isOutOfCity(currentLat, currentLng);								
			}
	
		});

		zoomControls = (ZoomControls)_mapView.getZoomControls();
		_mapView.setOnZoomChangeListener(new EnhancedMapView.OnZoomChangeListener() {
			@Override
			public void onZoomChange(MapView view, int newZoom,int oldZoom) {
				// An unchanged zoom level counts as a zoom out.
				if (newZoom > oldZoom) {
					zoomInCount++;
				} else {
					zoomOutCount++;
				}
				//当地图缩放达最小程度时，禁用缩小控件
				if(_mapView.getZoomLevel() <= 11)
					zoomControls.setIsZoomOutEnabled(false);
				else 
					zoomControls.setIsZoomOutEnabled(true);
			}
		});
		
	}

	public void onResume() {
		moveMapCount = 0;
		zoomInCount = 0;
		zoomOutCount = 0;
	}
	
	public void onPause( Context context ) {
		// Only non-zero counters are logged, each once, and then zeroed so a second pause logs
		// nothing.
		if (moveMapCount > 0) {
			LogUtil.setEvent(context, "move_map", SearchHostActivity.LOG_TYPE + "_map", moveMapCount);
			moveMapCount = 0;
		}
		if (zoomInCount > 0) {
			LogUtil.setEvent(context, "click_zoom_in", SearchHostActivity.LOG_TYPE + "_map", zoomInCount);
			zoomInCount = 0;
		}
		if (zoomOutCount > 0) {
			LogUtil.setEvent(context, "click_zoom_out", SearchHostActivity.LOG_TYPE + "_map", zoomOutCount);
			zoomOutCount = 0;
		}
	}
		
	/**
	 * 获得每次搜索后，选中的带出气泡的图标
	 */
	public int getDefaultPopwindow() {
		// Names are trimmed on both sides and scanned from the end, so with duplicates the highest
		// index wins; -1 when there is no current community, no list or no match.
		String currentCommunity = filterViewModel.getCurrentCommunity();
		if (currentCommunity != null && communityList != null) {
			for(int i=communityList.size()-1; i>=0; i--) {
				if (communityList.get(i).getName() != null && communityList.get(i).getName().trim().equals(currentCommunity.trim()))
					return i;
			}			
		}
		return -1;
	}
	
	public String getCommidId(JSONObject jsonObject) {
		return RentafenJsonUtil.getCommidId(jsonObject);
	}

	public void isOutOfCity(final Double currentLat,final Double currentLng) {
		if(currentLat != null && currentLng != null) {
			// Returns at once; the network lookup runs on a new thread and its UI effects go
			// through _handler.
			new Thread() {
				
				@Override
				public void run() {
					HashMap<String, String> addressComponent = MapViewUtilsBaidu.getAdressFormBaiduApi(
							currentLat.toString(),currentLng.toString());
					if (addressComponent != null) {
						String address = addressComponent.get("formatted_address");
						if (address != null && (!address.equals(""))) {
							
							String cityName = ModelManager.getSearchFilterModel().getCityNameById(
									filterViewModel.getCityId());
							filterViewModel.setAddress(address);
					
							// E.g. a city named "X" matches only if the address contains "X市"; a
							// null city name always takes the out-of-city branch.
							if( cityName != null && address.contains(cityName + "市")) {
								
								// Uses the map's centre at this moment, not the centre passed to
								// the pan callback.
								GeoPoint currentScreanCenter = _mapView.getMapCenter();
								RentafenApp.getInstance().setSearchListNeedRefresh(true);
								// 重置当前小区
								filterViewModel.setCurrentCommunity(null);
								// Rounds to three decimals: 12345678 microdegrees / 1000 =
								// 12345.678, rounded to 12346, then / 1000 gives 12.346.
								String latStr = ""+ Math.round((currentScreanCenter.getLatitudeE6()) / 1000.0) / 1000.00;
								String lngStr = ""+ Math.round((currentScreanCenter.getLongitudeE6()) / 1000.0) / 1000.00;
								filterViewModel.setNearSearch(latStr, lngStr);
								Message msg = new Message();
								if(!AppCommonUtil.isNetworkAvailable(mContext)) {
									// 如果没网络
									msg.what = NODATA;
									_handler.sendMessage(msg);
								} else {
									// 如果有网络
									msg.what = REFRESHDATA;
									msg.obj = address;
									_handler.sendMessage(msg);
								}
							} else { // 超出所在城市的范围
								// Outside the city the stored address becomes the city name, not
								// the geocoded address.
								filterViewModel.setAddress(cityName);
								Message msg = new Message();
								msg.what = OUTOFCITY;
								msg.obj = cityName;
								_handler.sendMessage(msg);
							}
						}
					}
				}
			}.start();
		}
	}
	
	/**
	 * 加载出租房信息
	 */
	public void loadData() {
		// Old markers are removed before the request and again when an answer arrives, so two
		// sets never show at once.
		removeViewBelowThePoint();
		new AsyncTask<Void, Void, List<Community>>() {
			
			@Override
			protected List<Community> doInBackground(Void... params) {
				// The query uses the centre at the moment the background work runs.
				GeoPoint center = _mapView.getMapCenter();
				
				try {
					String lat = "" + center.getLatitudeE6() * 1e-6;
					String lng = "" + center.getLongitudeE6() * 1e-6;
					filterViewModel.setSearchInListType((byte)0);
					communityList =  filterViewModel.searchInMap(lat,lng, 3);
				} catch ( Exception e) {
					e.printStackTrace();
				}
				return communityList;
			}

			@Override
			protected void onPostExecute(List<Community> communityList) {
				// Skipped once the activity is finishing, so no views of a closing screen are
				// changed.
				if (mContext != null && !((Activity) mContext).isFinishing()) {
					removeViewBelowThePoint();
					if(!AppCommonUtil.isNetworkAvailable(mContext)) {
						// 如果没网络
					} else {
						// null means the query failed; an empty list means it succeeded with no
						// communities.
						if(communityList == null) {
							DialogBoxUtil.showDialog("网络不给力");
						} else if (communityList.size() > 0 ){
							community2MapPoint(communityList);
						} else {
							AppCommonUtil.LoadNoDataInMap();
						}
					}
					
				}
			}
		}.execute();
	}

	private void community2MapPoint(final List<Community> communityList) {
		if (communityList == null || communityList.size() == 0)
			return;
		
		// Throws ClassCastException if the context is not a SearchMapActivity.
		SearchMapActivity.UpdateEaraListener mUpdateEaraListener = ((SearchMapActivity)mContext).getUpdateEaraListener();
		if (mUpdateEaraListener != null && hasMoveMap) {
			hasMoveMap = false;
			mUpdateEaraListener.update(communityList.get(0));
		}


		// Iterating backwards adds the first community last, so by child order its marker is drawn
		// above the others.
		for (int i = communityList.size() - 1; i >= 0; i--) {
			
			final Community temp = communityList.get(i);
			
			Double lat = temp.getLat();
			Double lng = temp.getLng();
			
			final Integer props = temp.getProps();
			// Communities without coordinates get no marker.
			if (lat != null && lng != null) {
				// The int cast truncates toward zero.
				GeoPoint geoPoint = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
				MyOverlayItem overlayitem = new MyOverlayItem(geoPoint, String.valueOf(props), 0);
				View pointButtomView = View.inflate(mContext,R.layout.view_activity_map_point_buttom,null);
				pointButtomView.findViewById(R.id.text);

				MapView.LayoutParams pointButtomLayout = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,MapView.LayoutParams.WRAP_CONTENT, geoPoint,
						0, 0, MapView.LayoutParams.BOTTOM_CENTER);
				
				TextView mBtn = (TextView)pointButtomView.findViewById(R.id.text);
				
				mBtn.getPaint().setFakeBoldText(true);
				
				int textSize;
				// Counts above 99 show as "99+" in slightly smaller text to fit the marker, e.g.
				// 150 shows "99+" at size 11.
				if (props > 99)
					textSize = 11;
				else textSize = 12;
				
				mBtn.setTextSize(textSize);
				
				mBtn.setText(props > 99 ? "99+" : ""+props);
				
				_mapView.addView(pointButtomView, pointButtomLayout);
				pointButtomView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View pointButtomView) {
						// All markers are raised first and the tapped one last, so it ends on top;
						// the zoom controls are raised after it so they stay visible.
						for (View view : _bottomViewList) {
							view.bringToFront();
						}
						
						ActionLogUtil.setActionEvent(ActionMap.UA_MAP_AREA_ANNOTATION);
						
						// Only the previous selection is cleared, so at most one marker stays
						// selected.
						if (focusView != null) {
							TextView tv = (TextView)focusView.findViewById(R.id.text);
							tv.setSelected(false);
						}
						TextView tv = (TextView)pointButtomView.findViewById(R.id.text);
						tv.setSelected(true);
						pointButtomView.bringToFront();
						
						if (zoomControls != null) {
							zoomControls.bringToFront();
						}
						
						focusView = pointButtomView;
						
						LogUtil.setEvent(pointButtomView.getContext(), "click_annotation",SearchHostActivity.LOG_TYPE + "_map");
						// temp is captured per loop pass, so each marker opens its own community.
						toCommunityList(temp);
					}
				});
				
				pointButtomView.setTag(overlayitem);
				_bottomViewList.add(pointButtomView);
			}

		}
		// Markers added after the controls would otherwise cover them.
		if (zoomControls != null) {
			zoomControls.bringToFront();
		}
	}

	
	/**
	 * 移除地图上绘制的所有点View控件
	 */
	private void removeViewBelowThePoint() {
		// 移除所有点下面的View
		for (int i=0; i<_bottomViewList.size(); i++) {
				// 移除
				_mapView.removeView(_bottomViewList.get(i));
		}
		// Cleared only after every view has been taken off the map, so none is left orphaned on
		// the map.
		_bottomViewList.clear();
	}


	private void setPopLayoutValue(View _popView, Community data) {
		TextView comm_name = (TextView) _popView.findViewById(R.id.comm_name);
		TextView propcount = (TextView) _popView.findViewById(R.id.totalNum);
		TextView commAddressTextView = (TextView) _popView.findViewById(R.id.comm_address);
		ImageView iv = (ImageView) _popView.findViewById(R.id.infowindowimage);

		String count = String.valueOf(data.getProps());
		String commAddress = data.getAddress();
		String default_photo = data.getPhoto();
		String cname = data.getName();

		comm_name.setText(cname);
		comm_name.getPaint().setFakeBoldText(true);
		
		propcount.setText(count);
		propcount.getPaint().setFakeBoldText(true);

		commAddressTextView.setText(commAddress);
		iv.setImageDrawable(_popView.getResources().getDrawable( R.drawable.a9_r4_c2_s1));
		if (!default_photo.equals("null")) {
			PicUtil.setImageUseSDCardInThread(iv, default_photo);
		}
	}

	/**
	 * Stores the community id in the area host's filter model before opening its listing. "bp" is set only
	 * when LOG_TYPE is "area" or "map".
	 */
	private void toCommunityList(Community data) {
		String commName = data.getName();
		String totalNumber = "" + data.getProps();
		Integer comm_id = data.getId();
		filterViewModel.setCommId(String.valueOf(comm_id));
		Intent intent = new Intent(mContext, ListInMapActivity.class);
		intent.putExtra("mCommName", commName);
		intent.putExtra("totalNumber", totalNumber);
		if (SearchHostActivity.LOG_TYPE.equals("area")) {
			intent.putExtra("bp", ActionMap.AREA_MAP_HOUSE);
		} else if (SearchHostActivity.LOG_TYPE.equals("map")){
			intent.putExtra("bp", ActionMap.MAP_MAP_HOUSE);
		}
		intent.putExtra("fromActivity",SearchMapActivity.class.getName());
		mContext.startActivity(intent);
	}
}

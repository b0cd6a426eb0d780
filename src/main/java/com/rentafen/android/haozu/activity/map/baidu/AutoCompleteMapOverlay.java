/*
 * Draws community markers and a detail popup on an EnhancedMapView and reacts to panning and
 * zooming. Each pan writes the new center into the shared filter model and starts a thread that
 * reverse-geocodes it; the result goes to a Handler, which either warns that the view left the
 * selected city or calls loadData. loadData clears old marker views and runs an AsyncTask that
 * searches around the map center, and community2MapPoint then adds one clickable view per
 * community. Clicking a marker or the popup opens ListInMapActivity for that community.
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
import com.rentafen.android.haozu.activity.AutoCompleteHostActivity;
import com.rentafen.android.haozu.activity.ListInMapActivity;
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
import com.rentafen.android.haozu.util.ToolUtil;
import com.rentafen.android.haozu.view.EnhancedMapView;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MapView.LayoutParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AutoCompleteMapOverlay {

	private Context _mContext;
	/**
	 * Marker views in the order community2MapPoint added them, i.e. reversed list order;
	 * showPointPop relies on this to map a list index to its view.
	 */
	private ArrayList<View> _bottomViewList = new ArrayList<View>();
	private EnhancedMapView _mapView;
	private View _popView;
	private View focusView;
	/**
	 * Lets only the first load with results open the default popup.
	 */
	private boolean isFirst = true;
	private List<Community> communityList = null;
	private AsyncTask<Void, Void, List<Community>> loadTask;
	private FilterViewModel filterViewModel = ModelManager.getFilterViewModel(AutoCompleteHostActivity.SearchConditionModel_key);
	
	private int moveMapCount;
	private int zoomInCount;
	private int zoomOutCount;
	
	
	private final int OUTOFCITY = 0;
	private final int REFRESHDATA = 1;
	private final int NODATA = 2;
	
	
	/**
	 * Created with no Looper argument, so messages run on the thread that constructs the overlay;
	 * isOutOfCity's worker thread posts here to reach the views from that thread.
	 */
	private Handler _handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == OUTOFCITY) {
				String cityName=(String) msg.obj;
				DialogBoxUtil.showDialogInTime("已超出" + cityName +"范围  ",500);

			} else if (msg.what == REFRESHDATA) {
				
				DialogBoxUtil.showDialogInTime(_mContext.getString(R.string.refreshing),1000);
				if(_popView.getVisibility()==View.VISIBLE){
					_popView.setVisibility(View.GONE);
				}
				loadData();
				msg.arg1 = 0;
			} else if (msg.what == NODATA) {
				
				DialogBoxUtil.showDialogInTime(_mContext.getString(R.string.no_network),1000);		
			}
			super.handleMessage(msg);
		}
		
		
	};
	private ZoomControls zoomControls;


	public AutoCompleteMapOverlay(Drawable defaultMarker, Context context,
			final MapView mapView) {
		this._mContext = context;
		this._mapView = (EnhancedMapView) mapView;

		_popView = View.inflate(_mContext, R.layout.view_activity_map_overlay_pop, null);
		_popView.setVisibility(View.GONE);
		
		// The popup starts hidden with no map point; the y offset of minus the marker's height
		// lifts it above the marker it is later anchored to.
		_mapView.addView(_popView, new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, null, 0, -defaultMarker.getMinimumHeight(),
				MapView.LayoutParams.BOTTOM_CENTER));
		
		_mapView.setOnPanChangeListener(new EnhancedMapView.OnPanChangeListener(){

			@Override
			public void onPanChange(MapView view, GeoPoint newCenter,
					GeoPoint oldCenter) {
				moveMapCount++;
				
				if(!AppCommonUtil.isNetworkAvailable(_mContext)){
					DialogBoxUtil.showDialogInTime(_mContext.getString(R.string.no_network),1000);
				}	
				// A pan turns the search into a nearby search: both search types are reset to 0
				// and the new center is stored at full precision before the city check.
				filterViewModel.setSearchInListType((byte)0);	
				filterViewModel.setSearchMapType((byte)0);
				
				GeoPoint currentScreanCenter = newCenter;
				Double  currentLat =(double)currentScreanCenter.getLatitudeE6()/1000000;
				Double  currentLng =(double)currentScreanCenter.getLongitudeE6()/1000000;
				
				String lat =(currentScreanCenter.getLatitudeE6()*0.000001)+"";
        		String lng =(currentScreanCenter.getLongitudeE6()*0.000001)+"";
        		filterViewModel.setNearSearch(lat, lng);
				isOutOfCity(currentLat,currentLng);
			
			}
			
		});
		
		/**设置zooomlevel*/
		zoomControls = (ZoomControls)_mapView.getZoomControls();
		_mapView.setOnZoomChangeListener(new EnhancedMapView.OnZoomChangeListener() {

			@Override
			public void onZoomChange(MapView view, int newZoom, int oldZoom) {
				if(newZoom > oldZoom){
					zoomInCount++;
				}else{
					zoomOutCount++;
				}
				
				// Zoom-out is disabled at level 11 or below, e.g. going from 12 to 11 counts as a
				// zoom-out and turns the button off.
				if (_mapView.getZoomLevel() <= 11) {
					zoomControls.setIsZoomOutEnabled(false);
				} else {
					zoomControls.setIsZoomOutEnabled(true);
				}			
			}
		});

	}
	
	public void onResume(){
		moveMapCount = 0;
		zoomInCount = 0;
		zoomOutCount = 0;
		
	}
	public void onPause(Context context){
		// Each counter is reported only when non-zero and then reset, so a pause with no
		// interaction logs nothing.
		if(moveMapCount > 0){
			LogUtil.setEvent(context, "move_map", "search_map", moveMapCount);
			moveMapCount = 0;
		}
		
		if(zoomInCount > 0){
			LogUtil.setEvent(context, "click_zoom_in", "search_map", zoomInCount);
			zoomInCount = 0;
		}
		
		if(zoomOutCount > 0){
			LogUtil.setEvent(context, "click_zoom_out", "search_map", zoomOutCount);
			zoomOutCount = 0;
		}
	}

	/**
	 * 获取当前小区在列表中的位置
	 * 
	 * @return index 当前小区在列表中的下标，找不到时返回-1
	 */
	public int getDefaultPopwindow() {

		// Names are compared after trimming; scanning from the end returns the highest matching
		// index when names repeat.
		String currentCommunity = filterViewModel.getCurrentCommunity();
		if(currentCommunity != null && communityList!=null){
			for (int i = communityList.size()-1; i>=0 ; i--) {

				if(communityList.get(i).getName()!= null && communityList.get(i).getName().trim().equals(currentCommunity.trim())){
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * 某一项点击后显示该某一项
	 * 
	 * @param index
	 */
	private void showPointPop(int index) {
		if(communityList!=null&& communityList.size()>index){
			// community2MapPoint adds the markers from the last community to the first.
			View pointButtomView = _bottomViewList.get(communityList.size() - 1 - index);
			if (focusView != null) {
				((TextView) focusView.findViewById(R.id.text)).setSelected(false);
			}
			((TextView) pointButtomView.findViewById(R.id.text)).setSelected(true);
			focusView = pointButtomView;
			LayoutParams geoLP = (LayoutParams) _popView.getLayoutParams();
			// The popup is anchored to the point stored in the marker's tag; the map recenters on
			// that point before the layout update shows the popup.
			geoLP.point =((MyOverlayItem) focusView.getTag()).point;

			setPopLayoutValue(_popView,communityList.get(index));
			_popView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ToolUtil.log("_popView.setOnClickListene");
					LogUtil.setEvent(_mContext, "click_annotation", "search_map");
					// The index is checked again at click time because a later load may have
					// replaced communityList.
					if(communityList!=null&& communityList.size()>index){
					toCommunityList(communityList.get(index));
					}
				}

				
			});

			_mapView.getController().setCenter(geoLP.point);
			_mapView.updateViewLayout(_popView, geoLP);
			_popView.bringToFront();
			_popView.setVisibility(View.VISIBLE);
		}
	}

	public String getCommidId(JSONObject jsonObject) {
		return RentafenJsonUtil.getCommidId(jsonObject);
	}

	public void isOutOfCity(final Double  currentLat,final Double  currentLng){
		if(currentLat!=null&& currentLng!=null){
			// Reverse geocoding is a network call, so it runs on a new thread started for each
			// pan.
			new Thread() {				
				public void run() {
					HashMap<String, String> addressComponent;					
					addressComponent = MapViewUtilsBaidu.getAdressFormBaiduApi(currentLat.toString(),currentLng.toString());
					if(addressComponent==null){
						return;
					}
					String address=addressComponent.get("formatted_address");
					if(address==null||address.equals("")){
						return;
					}
					//返回字符串生市，区，街道
					String cityName =ModelManager.getSearchFilterModel()
							.getCityNameById(filterViewModel.getCityId());
					filterViewModel.setAddress(address);
					// The view counts as inside the city only when the formatted address contains
					// the city name followed by 市; a null city name always counts as outside.
					if(cityName==null ||!address.contains(cityName + "市") ){
						filterViewModel.setAddress(cityName);
						Message msg = new Message();
						msg.what = OUTOFCITY;
						msg.obj=cityName;
						_handler.sendMessage(msg);
					}else{
						GeoPoint currentScreanCenter = _mapView.getMapCenter();
						RentafenApp.getInstance().setSearchListNeedRefresh(true);
						filterViewModel.setCurrentCommunity(null);
	        	     	// The stored center is rounded to three decimals, e.g. latitude 31234567
	        	     	// microdegrees gives 31234.567, rounds to 31235 and becomes 31.235.
	        	     	String  lat =(Math.round((double)currentScreanCenter.getLatitudeE6()/1000)/1000.00)+"";
	            		String lng =(Math.round((double)currentScreanCenter.getLongitudeE6()/1000)/1000.00)+"";
	        	     	filterViewModel.setNearSearch(lat, lng);
						Message msg = new Message();
						if(!AppCommonUtil.isNetworkAvailable(_mContext)){
							msg.what = NODATA;
							_handler.sendMessage(msg);
						}else{
							msg.what = REFRESHDATA;
							msg.obj=address;
							_handler.sendMessage(msg);
						}
					
					}
				}
			}.start();				
		
		}
	}
	

	public void loadData() {
		
            removeViewBelowThePoint();
			if (loadTask != null) {
				// cancel(false) does not interrupt a running search, but a cancelled AsyncTask
				// skips onPostExecute, so only the newest task draws markers.
				loadTask.cancel(false);
			}

			loadTask = new AsyncTask<Void, Void, List<Community>>() {

				@Override
				protected List<Community> doInBackground(Void... params) {

					GeoPoint center = _mapView.getMapCenter();
					List<Community> result = null;
					
					try {
						String lat = (center.getLatitudeE6() * 0.000001) + "";
						String lng = (center.getLongitudeE6() * 0.000001) + "";
						// Any exception leaves result null, which onPostExecute reports as a
						// weak-network dialog.
						result = filterViewModel.searchInMap(lat, lng, 3);
					} catch (Exception e) {
						e.printStackTrace();
					}

					return result;
				}

				@Override
				protected void onPostExecute(List<Community> communityList) {
					// The field is replaced even by null or an empty list, so later
					// getDefaultPopwindow and showPointPop calls see this result.
					AutoCompleteMapOverlay.this.communityList = communityList;
		    		// Nothing is drawn or reported if the activity is finishing or the network
		    		// dropped during the search.
		    		if (_mContext != null&&!((Activity)_mContext).isFinishing()&&AppCommonUtil.isNetworkAvailable(_mContext)) {
						if (null == communityList) {
							DialogBoxUtil.showDialog("网络不给力");
				    	    
						} else if (communityList.size() > 0) {
                          community2MapPoint(communityList);
						
						} else {
							AppCommonUtil.LoadNoDataInMap();
						}

					}
				}

			}.execute();

	}
	
	private void community2MapPoint(List<Community> communityList){

		if(communityList!=null&&communityList.size()!=0){

		    
		// Entries without coordinates get no marker view.
		for (int i=communityList.size()-1;i>=0;i--) {
			
			Community temp=communityList.get(i);
			Double lat = temp.getLat();
			Double lng = temp.getLng();
			
//			   总数
			final Integer props = temp.getProps();
			if (lat != null && lng != null) {
				
			GeoPoint geoPoint = new GeoPoint((int) (lat * 1E6),(int) (lng * 1E6));
			
			MyOverlayItem overlayitem = new MyOverlayItem(geoPoint, String.valueOf(props), 0);

			View pointButtomView = View.inflate(_mContext, R.layout.view_activity_map_point_buttom, null);			
			TextView mBtn = (TextView) pointButtomView.findViewById(R.id.text);
			mBtn.getPaint().setFakeBoldText(true);
			LayoutParams pointButtomLayout = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, geoPoint, 0, 0, MapView.LayoutParams.BOTTOM_CENTER);
			// Counts over 99 show as "99+" at size 11; smaller counts show the number at size 12.
			if(props>99){
			mBtn.setTextSize(11);
			}else{
				mBtn.setTextSize(12);
			}
			mBtn.setText((props>99)?"99+":""+props);

			_mapView.addView(pointButtomView, pointButtomLayout);

			
			pointButtomView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View pointButtomView) {
					ActionLogUtil.setActionEvent(ActionMap.UA_MAP_SEARCH_ANNOTATION);
					// All markers are raised first and then the clicked one, so the clicked marker
					// and the zoom controls end up above the rest.
					for (View view : _bottomViewList) {
						view.bringToFront();
					}
					// 对上一次点击的重置其颜色
					if (focusView != null) {
						((TextView) focusView.findViewById(R.id.text)).setSelected(false);
					}
					((TextView) pointButtomView.findViewById(R.id.text)).setSelected(true);
	                pointButtomView.bringToFront();
	                if(zoomControls!=null){
	                	zoomControls.bringToFront();
	                }
					focusView = pointButtomView;
					LogUtil.setEvent(pointButtomView.getContext(), "click_annotation", "search_map");
					toCommunityList(temp);
				}

			});
			
			// The tag carries the marker's point so showPointPop can anchor the popup to it.
			pointButtomView.setTag(overlayitem);

			// 每个浮层的控件加入
			_bottomViewList.add(pointButtomView);

		}
		}

		if (isFirst) {
			isFirst = false;
			int index = getDefaultPopwindow();
			if (index >= 0) {
				showPointPop(index);
			}

		}
		// Keeps the zoom controls above the marker views just added.
		if(zoomControls!=null){
			zoomControls.bringToFront();
		}
		}
		
	}

	/**
	 * 清除地图上的点的布局
	 */
	private void removeViewBelowThePoint() {

		// Each marker view is detached from the map before the list is cleared; the popup is not
		// in this list and stays attached.
		for (int i = 0; i < _bottomViewList.size(); i++) {
			_mapView.removeView(_bottomViewList.get(i));
		}
		_bottomViewList.clear();
	}

	class MyOverlayItem {

		public MyOverlayItem(GeoPoint point, String title, int id) {
			this.point = point;
			this.title = title;
			this.id = id;
		}

		public GeoPoint point;
		public String title;
		public int id;

	}


	/**
	 * 设置浮层的内容
	 */
	private void setPopLayoutValue(View _popView, Community data) {

		TextView comm_name 	= (TextView) _popView.findViewById(R.id.comm_name);
		TextView propcount = (TextView) _popView.findViewById(R.id.totalNum);
		TextView commAddressTextView = (TextView) _popView.findViewById(R.id.comm_address);
		ImageView iv = (ImageView) _popView.findViewById(R.id.infowindowimage);

		String count =String.valueOf(data.getProps());
		String commAddress  = data.getAddress();
		String default_photo  =data.getPhoto();	
		String cname=data.getName();

		comm_name.setText(cname);
		comm_name.getPaint().setFakeBoldText(true);
		propcount.setText(count);
		propcount.getPaint().setFakeBoldText(true);
		commAddressTextView.setText(commAddress);
		// A placeholder replaces the previous community's image; the photo is then loaded on
		// another thread unless the photo string is the literal text "null".
		iv.setImageDrawable(_popView.getResources().getDrawable(
				R.drawable.a9_r4_c2_s1));

		if (!default_photo.equals("null")) {
			PicUtil.setImageUseSDCardInThread(iv, default_photo);
		}

	}
	
	
	private void toCommunityList(Community data){
		
		String commName  = data.getName();
		
		String totalNumber =data.getProps()+"";
		
		Integer comm_id =data.getId();

    	// The community id goes into the host's filter model before ListInMapActivity starts.
    	filterViewModel.setCommId(String.valueOf(comm_id));
    	
    	// The extras carry the community name, its count as text, a tracking source value and this
    	// map activity's class name.
    	Intent intent = new Intent(_mContext, ListInMapActivity.class);
		intent.putExtra("mCommName", commName);
		intent.putExtra("totalNumber", totalNumber);
		intent.putExtra("bp", ActionMap.AUTOCOMPLETE_MAP_HOUSE);
		intent.putExtra("fromActivity", AutoCompleteMapActivity.class.getName());		
		_mContext.startActivity(intent);
	}
	

	
	
}

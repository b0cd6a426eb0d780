/*
 * Shows a Baidu map for the autocomplete search flow and keeps its zoom and center across pauses.
 * onCreate raises the app-wide search-map refresh flag and builds the map view and its
 * AutoCompleteMapOverlay. The next online onResume applies the saved zoom, centers on the
 * autocomplete model's coordinates, has the overlay load markers and then clears the flag. Later
 * resumes only restore the center captured in onPause, which also stores the zoom and lets the
 * overlay report its interaction counts.
 */
package com.rentafen.android.haozu.activity.map.baidu;

import android.app.ActivityGroup;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;

import com.rentafen.android.haozu.ActionMap;
import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.override.MapActivityBaidu;
import com.rentafen.android.haozu.util.ActionLogUtil;
import com.rentafen.android.haozu.util.AppCommonUtil;
import com.rentafen.android.haozu.util.DialogBoxUtil;
import com.rentafen.android.haozu.util.MapManager;
import com.rentafen.android.haozu.util.ToolUtil;
import com.rentafen.android.haozu.view.EnhancedMapView;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapController;

public class AutoCompleteMapActivity extends MapActivityBaidu{
	
	private EnhancedMapView mapView;
	private AutoCompleteMapOverlay _itemizedoverlay;

	private GeoPoint mapCenter;
 
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);//全屏时必须在setContentView前设置此方法
        setContentView(R.layout.activity_auto_complete_map);

		// Raised here so the first onResume takes the refreshData branch instead of restoring a
		// center that has not been saved yet.
		RentafenApp.getInstance().setSearchMapNeedRefresh(true);
		initMapView();

    }

	@Override
	protected void onResume() {
		ActionLogUtil.setActionEvent_ot(ActionMap.UA_MAP_SEARCH_ONVIEW);
		MapManager.resume();	
		if(_itemizedoverlay !=null){
			_itemizedoverlay.onResume();
		}
		super.onResume();
		
		if(!AppCommonUtil.isNetworkAvailable(this)){
			DialogBoxUtil.showDialogInTime(getString(R.string.no_network),1000);
			
		}else{
			if(RentafenApp.getInstance().isSearchMapNeedRefresh()){
				//刷新
				ToolUtil.log("isSearchMapNeedRefresh Refresh");
				refreshData();
				RentafenApp.getInstance().setSearchMapNeedRefresh(false);

			}else{
				if(mapView!=null && mapCenter!=null){
					mapView.getController().setCenter(mapCenter);
				}
			}
		}

	}
	
    @Override
	protected void onPause() {
    	DialogBoxUtil.hideDialog();
		if(mapView!=null){
			// Zoom is kept as text in the search model; refreshData parses it back, e.g. level 15
			// is stored as "15".
			String curZoom=String.valueOf(mapView.getZoomLevel());
			ModelManager.getSearchModel().setZoom(curZoom);
			mapCenter = mapView.getMapCenter();
		}
		if(_itemizedoverlay !=null){
			_itemizedoverlay.onPause(this);
		}
		MapManager.pause();	
		super.onPause();
	}
    
    
    private void moveMap2SearchPosition(){
    	
    	// Coordinates are decimal-degree strings; if either is missing or empty the map stays put
    	// and no markers load.
    	String latStr = ModelManager.getFilterViewModel("SearchConditionModel.AutoComplete").getLat();
    	String lngStr = ModelManager.getFilterViewModel("SearchConditionModel.AutoComplete").getLng();
    	if(latStr==null || lngStr==null || latStr.equals("") || lngStr.equals("")){
    		return;
    	}
		// GeoPoint takes microdegrees, so "31.2304" scales to 31230400.0 and intValue gives
		// 31230400.
		Double lat =Double.parseDouble(latStr)*1000000;
		Double lng = Double.parseDouble(lngStr)*1000000;
		
		if(lat!=null || lng!=null){
			GeoPoint tempGeoPoint = new GeoPoint(lat.intValue(), lng.intValue());
			mapView.getController().setCenter(tempGeoPoint);
			// Markers load only after centering because the overlay searches around the map's
			// current center.
			_itemizedoverlay.loadData();
			ToolUtil.log("tempGeoPoint:"+tempGeoPoint.toString());
		}
    	
    }
    
	public void onRefresh() {
		refreshData();
	}
	
	private void refreshData(){
		MapController mapController = mapView.getController();
		// 17 is used when the stored zoom is null or not an integer; parseInt then throws and the
		// exception is swallowed.
		int zoom =17;
		try{
			String zoomStr = ModelManager.getSearchModel().getZoom();
			zoom =Integer.parseInt(zoomStr);
		}catch(Exception ex){
			
		}
		
		mapController.setZoom(zoom);
		moveMap2SearchPosition();
	}
	
	private void initMapView() {
		MapManager.create(this);
		mapView = (EnhancedMapView) findViewById(R.id.map_view);
		
		//去掉地图自带的缩放插件
		if(mapView.getChildAt(1)!=null){
			mapView.removeViewAt(1);
		}
		mapView.setBuiltInZoomControls(true);
		mapView.setClickable(true);
		
		GeoPoint geo ;
		try {
			String latStr = ModelManager.getSearchModel().getLat();
			String lngStr = ModelManager.getSearchModel().getLng();
			// A missing or malformed coordinate makes parseDouble throw, which falls through to
			// the fixed center in the catch block.
			Double lat =Double.parseDouble(latStr)*1000000;
			Double lng = Double.parseDouble(lngStr)*1000000;
			geo = new GeoPoint(lat.intValue(), lng.intValue());
		} catch (Exception e) {
			// 默认人民广场的位置
			geo = new GeoPoint(31235000, 121501600);
			
		}
		MapController mapController = mapView.getController();
		mapController.setCenter(geo);
		
		Drawable drawable = this.getResources().getDrawable(R.drawable.hz2_r154_c36);
		// Built last because its constructor attaches its popup to this map view and registers pan
		// and zoom listeners on it.
		_itemizedoverlay = new AutoCompleteMapOverlay(drawable, this, mapView);
		
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onBackPressed() {
		ActionLogUtil.setActionEvent(ActionMap.UA_MAP_SEARCH_RETURN);
		// Back is passed only to a parent ActivityGroup; super is not called, so without such a
		// parent the press is only logged.
		if(getParent()!=null)
	        if(getParent() instanceof ActivityGroup) 
	        { 
	            getParent().onBackPressed();
	        } 
	}


}

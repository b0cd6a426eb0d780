/*
 * Shows a map of search results centred on stored coordinates, with a SearchMapOverlay drawing
 * community markers on it. onCreate raises the app-wide "search map needs refresh" flag, so the
 * first onResume with network calls refreshData. refreshData applies the stored zoom (default 17),
 * centres on the filter model's coordinates and makes the overlay load data; the flag is then
 * cleared. onPause saves the zoom into the search model and the centre into mapCenter, and later
 * resumes restore that centre instead of reloading. The overlay casts this activity back to reach
 * the UpdateEaraListener.
 */
package com.rentafen.android.haozu.activity.map.baidu;

import android.app.ActivityGroup;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;

import com.rentafen.android.haozu.ActionMap;
import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.SearchHostActivity;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.Community;
import com.rentafen.android.haozu.override.MapActivityBaidu;
import com.rentafen.android.haozu.util.ActionLogUtil;
import com.rentafen.android.haozu.util.AppCommonUtil;
import com.rentafen.android.haozu.util.DialogBoxUtil;
import com.rentafen.android.haozu.util.MapManager;
import com.rentafen.android.haozu.util.ToolUtil;
import com.rentafen.android.haozu.view.EnhancedMapView;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapController;

/**
 * Map screen for search results. Zoom is kept in the search model so it survives pause and resume;
 * a refresh centres the map on the area host's filter model.
 */
public class SearchMapActivity extends MapActivityBaidu {

	private EnhancedMapView mapView;
	private SearchMapOverlay _itemizedoverlay;

	/**
	 * Centre captured in onPause and restored on resumes that do not refresh; null until the first
	 * pause.
	 */
	private GeoPoint mapCenter;
	
	/**
	 * Read by the overlay after the first load that follows a pan; it receives the first community
	 * of the result.
	 */
	private UpdateEaraListener mUpdateEaraListener;
	
	
	public static interface UpdateEaraListener {
		void update(Community data);
	}
	 
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search_map);
        // Raised before the map is built so the first onResume reloads; with no network on that
        // resume the flag stays set and a later resume does the reload.
        RentafenApp.getInstance().setSearchMapNeedRefresh(true);
		initMapView();
	}

	@Override
	protected void onResume() {
		MapManager.resume();
		ActionLogUtil.setActionEvent_ot(ActionMap.UA_MAP_AREA_ONVIEW);
		if (_itemizedoverlay != null) {
			// Resets the overlay's pan and zoom counters for the new visible span.
			_itemizedoverlay.onResume();
		}
		super.onResume();
		if(!AppCommonUtil.isNetworkAvailable(this)) {
			// 无网络
			DialogBoxUtil.showDialogInTime(getString(R.string.no_network), 1000);
		} else  {
			// 更新
			if (RentafenApp.getInstance().isSearchMapNeedRefresh()) {
				ToolUtil.log("isSearchMapNeedRefresh Refresh");
				refreshData();
				// Cleared only after the reload, so later resumes take the cheaper re-centre
				// branch below.
				RentafenApp.getInstance().setSearchMapNeedRefresh(false);
			}
			else if (mapView != null && mapCenter != null) {
				// Only the centre is restored here; zoom is not touched on this path.
				mapView.getController().setCenter(mapCenter);
			}
		}
	}

	/**
	 * Public entry that reloads regardless of the refresh flag.
	 */
	public void onRefresh() {
		refreshData();
	}	

	@Override
	protected void onPause() {
		DialogBoxUtil.hideDialog();
		if (mapView != null) {
			// Zoom is stored as text, e.g. level 15 becomes "15", and refreshData parses it back.
			String curZoom = String.valueOf(mapView.getZoomLevel());
			ModelManager.getSearchModel().setZoom(curZoom);
			mapCenter = mapView.getMapCenter();
		}
		if (_itemizedoverlay != null) {
			_itemizedoverlay.onPause(this);
		}
		MapManager.pause();
		super.onPause();
	}

	private void moveMap2SearchPosition() {
		
		// This model is looked up with the same key the overlay uses, and the overlay writes the
		// panned centre into it, so a refresh follows the last pan.
		String latStr = ModelManager.getFilterViewModel(SearchHostActivity.SearchConditionModel_key).getLat();
		String lngStr = ModelManager.getFilterViewModel(SearchHostActivity.SearchConditionModel_key).getLng();
		
		if (latStr != null && lngStr != null && !latStr.equals("") && !lngStr.equals("") ) {
			Double lat = null;
			Double lng = null;
			try {
				// Degrees become the microdegree integers GeoPoint takes, e.g. "12.5" gives
				// 12500000.
				lat = Double.parseDouble(latStr) * 1E6;
				lng = Double.parseDouble(lngStr) * 1E6;
			}
			catch(Exception e) {}
			// A parse failure leaves a value null, so the map stays put and no data is loaded.
			if(lat != null && lng != null ) {
				GeoPoint tempGeoPoint = new GeoPoint(lat.intValue(), lng.intValue());
				mapView.getController().setCenter(tempGeoPoint);
				// loadData queries around the map centre, so the centre must be set first.
				_itemizedoverlay.loadData();
				ToolUtil.log("tempGeoPoint:" + tempGeoPoint.toString());
			}
		}
	}

	private void refreshData() {
		MapController mapController = mapView.getController();
		// Used when the stored zoom is missing or not an integer; parseInt throws in both cases.
		int zoom = 17;
		try {
			String zoomStr = ModelManager.getSearchModel().getZoom();
			zoom = Integer.parseInt(zoomStr);
		}
		catch(Exception e) {}
		mapController.setZoom(zoom);
		moveMap2SearchPosition();			
	}

	private void initMapView() {
		MapManager.create(this);
		mapView = (EnhancedMapView) findViewById(R.id.map_view);

		if (mapView.getChildAt(1) != null) {
			mapView.removeViewAt(1);
		}
		mapView.setBuiltInZoomControls(true);
		mapView.setClickable(true);
		
		// 设置地图默认位置
		GeoPoint geo = null;
		try {
			// Any failure here, null or unparsable text, falls back to the fixed point below.
			String latStr = ModelManager.getSearchModel().getLat();
			String lngStr = ModelManager.getSearchModel().getLng();
			Double lat = Double.parseDouble(latStr) * 1E6;
			Double lng = Double.parseDouble(lngStr) * 1E6;
			geo = new GeoPoint(lat.intValue(), lng.intValue());
		} catch (Exception e) {
			geo = new GeoPoint(31235000, 121501600);	
		}
		
		
		MapController mapController = mapView.getController();
		mapController.setCenter(geo);

		// 初始化Overlay
		Drawable drawable = getResources().getDrawable(R.drawable.hz2_r154_c36);
		// Built last so its pan and zoom listeners attach to the fully configured map view.
		_itemizedoverlay = new SearchMapOverlay(drawable, this, mapView);
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onBackPressed() {
		
		ActionLogUtil.setActionEvent(ActionMap.UA_MAP_AREA_RETURN);
		
		// Inside an ActivityGroup the parent handles back, so the whole group reacts; otherwise
		// only this screen closes.
		if (getParent() != null && (getParent() instanceof ActivityGroup)) {
			getParent().onBackPressed();
		} else {
			finish(); 	
		}
	}

	public UpdateEaraListener getUpdateEaraListener() {
		return mUpdateEaraListener;
	}

	public void setOnUpdateEaraListener(UpdateEaraListener l) {
		mUpdateEaraListener = l;
	}
}

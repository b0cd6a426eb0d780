/*
 * Shows a community's position on a Baidu map and, when asked, a transit route to it from the
 * user's location. onCreate parses the community JSON, builds the widgets and markers, then
 * registers this activity as listener on a HaozuLocationService seeded with the community
 * coordinates; the route button starts a location request. onLocationGeoPoint stores the user's
 * position or flags a different city, and onLocationPlan uses that stored position to draw the
 * route, summarize it and refill lines, which the summary bar hands to DetailRouteActivity. Map
 * pans are counted and reported when the activity pauses.
 */
package com.rentafen.android.haozu.activity.map.baidu;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.HouseDetailActivity;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.DetailRouteLine;
import com.rentafen.android.haozu.override.MapActivityBaidu;
import com.rentafen.android.haozu.service.HaozuLocationService;
import com.rentafen.android.haozu.util.ActivityUtil;
import com.rentafen.android.haozu.util.LogUtil;
import com.rentafen.android.haozu.util.MapManager;
import com.rentafen.android.haozu.util.ToolUtil;
import com.rentafen.android.haozu.view.EnhancedMapView;
import com.rentafen.android.haozu.view.MyToastView;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKLine;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKRoute;
import com.baidu.mapapi.MKTransitRoutePlan;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.TransitOverlay;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailMapActivity extends MapActivityBaidu implements HaozuLocationService.LocationManagerListener{

    private JSONObject community;
    private HaozuLocationService haozuLocationService;
    private EnhancedMapView mapView;
    /**
     * User position in microdegrees (degrees times 1e6), written by onLocationGeoPoint and read by
     * onLocationPlan; stays 0 until a valid same-city fix arrives.
     */
    private double myLat;
    private double myLng;
    /**
     * Route step texts plus per-line distances and stop counts, cleared and refilled for each
     * plan, then serialized to DetailRouteActivity.
     */
    private DetailRouteLine lines = new DetailRouteLine();
    private MyToastView myToastView;
    private RelativeLayout metro_route;
    private String end;
    private TextView title;
    private ImageButton backBtn;
    private ImageView myLocationImageView;
    private View xiaoquLocationView;
    /**
     * The start marker, its label and the transit overlay from the latest plan are kept so the
     * next plan can remove them before adding its own, rather than stacking copies.
     */
    private ImageView routeStartImageView;
    private View routeStartLabelView;
    private TransitOverlay routeOverlay;
    /**
     * Community position in microdegrees, set in initMapView; for example a latitude of 31.23
     * becomes 31230000.
     */
    private double  geoLng , geoLat;
    private int zoomLevel = 17;
    /**
     * Set when the fix is outside the selected city, so the next onLocationPlan draws nothing and
     * resets it.
     */
    private boolean isNotTheCity;
    /**
     * Pans since the last resume, reported and reset in onPause.
     */
    private int moveMapCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detail_map);
		
		Intent intent = getIntent();
		// A missing or malformed extra leaves community null, which skips all map setup and leaves
		// the route button without a listener.
		try {
			community = new JSONObject(intent.getStringExtra("community"));
		} catch (JSONException e) {
			ToolUtil.log("detailMapActivity get community fail");
		}
		
		myToastView = new MyToastView(this);
		myToastView.bingView((RelativeLayout)findViewById(R.id.layout_detail_map));
		if (community != null) {
			// initWidget runs first because onLocationPlan later needs title and metro_route.
			initWidget();
			initMapView();
			haozuLocationService = new HaozuLocationService(getApplicationContext());
			haozuLocationService.setOnLocationManagerListener(this);
			// Must come after initMapView, which is where geoLat and geoLng get their scaled
			// microdegree values.
			haozuLocationService.setLatLng(geoLat,geoLng);
			findViewById(R.id.look_route_button).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					LogUtil.setEvent(DetailMapActivity.this, "click_path", "prop_map");
					
					if (myToastView != null) {
						if (myToastView.isShown()) {
							myToastView.dismiss();
						}
						myToastView.setText("正在查询路线...");
						// The largest possible duration keeps the toast up until a location or
						// plan callback dismisses it.
						myToastView.show(Integer.MAX_VALUE);
					}
					haozuLocationService.requestLocationListener();
				}
			});
		}
	}
	
	private void initMapView(){
    	MapManager.create(this);
		try {
			String lat = community.getString("lat");
	        String lng = community.getString("lng");
	        // Converts degrees to the integer microdegrees GeoPoint takes; lat "31.23" gives
	        // 31230000.
	        geoLat = Double.valueOf(lat)*1E6;
	    	geoLng = Double.valueOf(lng)*1E6;
	        GeoPoint geoPoint = new GeoPoint((int)geoLat, (int)geoLng);
	        
	        mapView = (EnhancedMapView) findViewById(R.id.map_view);
	        if(mapView.getChildAt(1)!=null){
	        	mapView.removeViewAt(1);
	        }
	        mapView.setEnabled(true);
	        mapView.setClickable(true);
	        mapView.setOnPanChangeListener(new EnhancedMapView.OnPanChangeListener() {
				
				@Override
				public void onPanChange(MapView view, GeoPoint newCenter, GeoPoint oldCenter) {
					moveMapCount ++;
				}
			});
	        MapController mapController = mapView.getController();
	        mapController.setZoom(zoomLevel);
	        Drawable defaultMarker = getResources().getDrawable(R.drawable.hz2_r154_c36);
			// This marker sits on the community point; onLocationPlan later swaps its drawable for
			// the route end icon.
			myLocationImageView = new ImageView(this);
			myLocationImageView.setBackgroundDrawable(defaultMarker);
			MapView.LayoutParams pointButtomLayout = new MapView.LayoutParams(
					MapView.LayoutParams.WRAP_CONTENT,
					MapView.LayoutParams.WRAP_CONTENT,
					geoPoint, 
					0, 
					0, 
					MapView.LayoutParams.BOTTOM_CENTER);
			mapView.addView(myLocationImageView, pointButtomLayout);
			mapView.getController().setCenter(geoPoint);
			xiaoquLocationView = View.inflate(this, R.layout.view_activity_map_keywork_pop, null);
			TextView textView = (TextView)xiaoquLocationView.findViewById(R.id.xiaoqu_location);
			end = community.getString("name");
			textView.setText(end);
			// Bottom-center anchoring plus a negative y offset equal to the marker height places
			// the name label directly above the marker.
			mapView.addView(xiaoquLocationView,
					new MapView.LayoutParams(
							MapView.LayoutParams.WRAP_CONTENT,
							MapView.LayoutParams.WRAP_CONTENT,
							geoPoint, 
							0, 
							-defaultMarker.getMinimumHeight(), 
							MapView.LayoutParams.BOTTOM_CENTER));
			
			
			ZoomControls mZoom = (ZoomControls) mapView.getZoomControls();
			if (mZoom != null) {
				mZoom.bringToFront();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}        
	}
	
	@Override
	public void onBackPressed() {
		if(ModelManager.getSearchModel().getZoom()!=null){
			// The stored zoom is a string and must parse as an int, or parseInt throws before
			// finish runs.
			mapView.getController().setZoom(Integer.parseInt(ModelManager.getSearchModel().getZoom()));
		}
		finish();
	}
	
	private void initWidget() {
		backBtn = (ImageButton) findViewById(R.id.map_back_button);
		if(ActivityUtil.getInstance().getActivityStack().contains(HouseDetailActivity.class.getName())||
				ActivityUtil.getInstance().getActivityStack().contains(HouseDetailActivity.class.getName())){
			((TextView) findViewById(R.id.title)).setText("房源位置");
		}
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		title = (TextView)findViewById(R.id.title);
		metro_route = (RelativeLayout)findViewById(R.id.metro_route);
		metro_route.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				LogUtil.setEvent(DetailMapActivity.this, "click_path_detail", "path");
				
				// lines holds only what the latest plan filled in; this bar becomes visible only
				// after a plan has been drawn.
				Intent intent = new Intent(DetailMapActivity.this,DetailRouteActivity.class);
				Bundle mBundle = new Bundle(); 
				mBundle.putSerializable("lines", lines);
				mBundle.putString("end", end);
				intent.putExtras(mBundle);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onPause() {
		MapManager.pause();

		// Reports the pan count once per pause and resets it, so each visible session is counted
		// separately.
		if (moveMapCount > 0) {
			LogUtil.setEvent(this, "move_map", "prop_map",moveMapCount);
			moveMapCount = 0;
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		MapManager.resume();
		moveMapCount = 0;
		super.onResume();
	}

	@Override
	public void onLocationAddress(String city, String address) {
		
	}

	@Override
	public void onLocationGeoPoint(double lat, double lng) {
		ToolUtil.log("myLat1:"+lat);
		ToolUtil.log("myLng1:"+lng);
		// A latitude or longitude of exactly 0.0 counts as no fix; myLat and myLng keep their
		// previous values.
		if (lat == 0.0||lng==0.0) {
			if (myToastView != null) {
				if (myToastView.isShown()) {
					myToastView.dismiss();
				}
				myToastView.setText("无法获取当前位置");
				myToastView.show(1000);
			}
		}else{
			// The fix is accepted when no city is selected (empty id) or the selected id matches
			// the located city; otherwise the position is not stored.
			if(ModelManager.getSearchModel().getCityId().equals("")||ModelManager.getSearchModel().getCityId().equals(HaozuLocationService.libGetCityId())){
				myLat = lat * 1e6;
				myLng = lng * 1e6;
			}else{
				isNotTheCity = true;
				if (myToastView != null) {
					if (myToastView.isShown()) {
						myToastView.dismiss();
					}
					myToastView.setText("只能同城查询");
					myToastView.show(1000);
				}
			}
		}
	}

	@Override
	public void onGetPoiResult(MKPoiResult resultJson) {
		
	}

	@Override
	public void onLocationPlan(MKTransitRoutePlan plan) {
		if (myToastView != null) {
			if (myToastView.isShown()) {
				myToastView.dismiss();
			}
		}
		
		// The out-of-city flag is consumed here, so exactly one plan is skipped per rejected fix.
		if(isNotTheCity){
			isNotTheCity = false;
		}else{
			// Clears earlier steps so repeated queries do not accumulate in lines.
			lines.clearArrayList();
			if (plan == null) {
				if (myToastView != null) {
					if (myToastView.isShown()) {
						myToastView.dismiss();
					}
					myToastView.setText("查询无结果");
					myToastView.show(1000);
				}
			} else {
				// Relies on onLocationGeoPoint having stored a fix; without one this point is 0,0.
				GeoPoint geoPoint = new GeoPoint((int)myLat, (int)myLng);
				
				Drawable defaultMarkerMe = getResources().getDrawable(R.drawable.point2_20120912);
				myLocationImageView.setBackgroundDrawable(defaultMarkerMe);
				
				Drawable defaultMarker = getResources().getDrawable(R.drawable.point1_20120912);
				ImageView imageView = new ImageView(this);
				imageView.setBackgroundDrawable(defaultMarker);
				MapView.LayoutParams pointButtomLayout = new MapView.LayoutParams(
						MapView.LayoutParams.WRAP_CONTENT,
						MapView.LayoutParams.WRAP_CONTENT,
						geoPoint, 
						0, 
						0, 
						MapView.LayoutParams.BOTTOM_CENTER);
				// Drops the previous query's start marker before adding the new one; the same is
				// done for the label and overlay below.
				if (routeStartImageView != null) {
					mapView.removeView(routeStartImageView);
				}
				routeStartImageView = imageView;
				mapView.addView(imageView, pointButtomLayout);
				
				
				View myLocationView = View.inflate(this, R.layout.view_activity_map_keywork_pop, null);
				if (routeStartLabelView != null) {
					mapView.removeView(routeStartLabelView);
				}
				routeStartLabelView = myLocationView;
				mapView.addView(myLocationView,
						new MapView.LayoutParams(
								MapView.LayoutParams.WRAP_CONTENT,
								MapView.LayoutParams.WRAP_CONTENT,
								geoPoint, 
								0, 
								-defaultMarker.getMinimumHeight(), 
								MapView.LayoutParams.BOTTOM_CENTER));
				
				
				if (mapView.getOverlays() != null) {
					xiaoquLocationView.bringToFront();
					myLocationImageView.bringToFront();
					if (myToastView != null) {
						if (myToastView.isShown()) {
							myToastView.dismiss();
						}
						myToastView.setText("查询路线完成");
						myToastView.show(1000);
					}
					
					title.setText("交通路线"); 
					TextView metros = (TextView)findViewById(R.id.metros);
					MKLine line;
					// With several lines the header reads first line title, "---", last line
					// title; with none it keeps its old text.
					if(plan.getNumLines() > 1) {
						metros.setText(plan.getLine(0).getTitle() + "---" + plan.getLine(plan.getNumLines()-1).getTitle());
					}else if(plan.getNumLines()==1){
						metros.setText(plan.getLine(0).getTitle());
					}
					TextView metro_content = (TextView)findViewById(R.id.metro_content);
					// Steps alternate in one array: walk i goes to slot 2i and ride i to slot
					// 2i+1. With 3 routes and 2 lines the length is 5, and slot 4 holds the final
					// walk.
					String result[] = new String[plan.getNumLines() + plan.getNumRoute()];
					int walkingDistance = 0;
					int metroStops = 0;
					int busStops = 0;
					for (int i = 0; i < plan.getNumRoute(); i++) {
						MKRoute route = plan.getRoute(i);
						// Accumulates walking distance in meters. It is converted to
						// minutes below.
						walkingDistance += route.getDistance();
						result[i<<1] = "步行" + route.getDistance() + "米";
						// Routes beyond the number of lines are walks with no ride after them and
						// get the "last" prefix.
						if(plan.getNumLines()>i){
							line = plan.getLine(i);
							if(line!=null){
								lines.addDistance(line.getDistance());
								lines.addNum(line.getNumViaStops());
								// Type 0 counts toward busStops and type 1 toward metroStops; any
								// other type counts toward neither, so it adds no time.
								if(line.getType()==0){
									busStops += line.getNumViaStops();
								}else if(line.getType()==1){
									metroStops += line.getNumViaStops();
								}
								// When either stop is missing, the walk text gets no stop name and
								// the ride slot stays null, yet it is still passed to addLine
								// below.
								if(line.getGetOnStop()!=null&&line.getGetOffStop()!=null){
									result[i<<1] += "至" + line.getGetOnStop().name + "站";
									result[(i<<1)+1] = "坐"+ line.getNumViaStops() + "站至" + line.getGetOffStop().name + "站";
								}
							}
							
						}else {
							result[i<<1] = "最后再" + result[i<<1];
						}
					}
					for(int i =0;i<result.length;i++){
						lines.addLine(result[i]);
					}
					
					// Estimate: 80 meters of walking per minute, 3 minutes per bus or metro stop
					int timewalking = walkingDistance/80;
					// Example: 1200 m walking gives 15 minutes, 5 bus stops 15 and 10 metro stops
					// 30, so timeSum is 60; integer division drops partial minutes.
					int timeTransim = busStops*3;
					int timeMetro = metroStops * 3;
					int timeSum = timewalking + timeTransim + timeMetro;
					
					String time;
					String hour;
					// 60 shows as "1小时", 75 as "1小时15分钟", and 45 as "45分钟".
					if(timeSum >= 60){
						if(timeSum%60 == 0){
							hour = timeSum/60 + "小时";
							time = hour;
						}else{
							hour = timeSum/60 + "小时"; 
							time = hour +(timeSum%60)+"分钟" ;
						}
					}else{
						time = timeSum + "分钟";
					}
					// Divides the plan distance by 1000 for the kilometer figure, then appends the
					// estimated time.
					metro_content.setText(plan.getDistance()/1000 + "公里/" + time);
					metro_route.setVisibility(View.VISIBLE);
					TransitOverlay transitOverlay = new TransitOverlay(this, mapView);
					transitOverlay.setData(plan);
					if (routeOverlay != null) {
						mapView.getOverlays().remove(routeOverlay);
					}
					routeOverlay = transitOverlay;
					mapView.getOverlays().add(transitOverlay);
					mapView.invalidate();
					// Centers on the average of the two microdegree positions, e.g. latitudes
					// 31230000 and 31250000 give 31240000.
					GeoPoint midPoint = new GeoPoint((int)((geoLat+myLat)/2), (int)((geoLng+myLng)/2));
					mapView.getController().animateTo(midPoint);
					ToolUtil.log("geoLat - myLat" + (geoLat - myLat) + "geoLng - myLng:" + (geoLng - myLng));
					int spanLat = (int) Math.abs(geoLat - myLat);
					int spanLng = (int) Math.abs(geoLng - myLng);
					// Each span is widened by a fifth so both ends stay inside the view: a 10000
					// microdegree gap becomes 12000.
					mapView.getController().zoomToSpan(spanLat+spanLat/5, spanLng+spanLng/5);
				}
			}
		}
	}
	
}

/*
 * Shows a Baidu map with a marker for the user's position and markers for nearby communities, and
 * gets a fresh location fix when the user asks for one. onCreate builds the map and the user
 * marker in initMapView, attaches a HaozuLocationService listener, and seeds the static tGeoPoint
 * from the last stored fix. onResume reads the shared map-refresh flag on RentafenApp to decide
 * between reloading and restoring the saved center. A usable fix goes through handelNewLocation to
 * refreshData, which moves the user marker and hands loading to NearByMapOverlay. onPause stops
 * location updates and saves the zoom and center for later reuse.
 */
package com.rentafen.android.haozu.activity.map.baidu;

import android.app.ActivityGroup;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rentafen.android.haozu.ActionMap;
import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.NearByListActivity;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.override.MapActivityBaidu;
import com.rentafen.android.haozu.service.HaozuLocationService;
import com.rentafen.android.haozu.util.ActionLogUtil;
import com.rentafen.android.haozu.util.AppCommonUtil;
import com.rentafen.android.haozu.util.LogUtil;
import com.rentafen.android.haozu.util.MapManager;
import com.rentafen.android.haozu.util.ToolUtil;
import com.rentafen.android.haozu.view.EnhancedMapView;
import com.rentafen.android.haozu.view.MyToastView;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKTransitRoutePlan;
import com.baidu.mapapi.MapView;

/**
 * Map screen that marks the user's position and shows nearby communities through NearByMapOverlay.
 * It shares refresh flags on RentafenApp with the list screen, so either side can tell the other to
 * reload.
 */
public class NearByMapActivity extends MapActivityBaidu {

    // 显示的图片
    private ImageView locationView;
    /**
     * Marker for the user's position. initMapView adds it to the map as a child view, and
     * refreshData moves it by changing the point in its layout params rather than by drawing it.
     */
    private ImageView meImageView;

    private RelativeLayout nearbyMap;

    private HaozuLocationService haozuLocationService;

    // 保存当前屏幕
    public static GeoPoint tGeoPoint = new GeoPoint(0, 0);
    private EnhancedMapView mapView;

    public MyToastView myToastView;

    /**
     * Created in initMapView before any resume or location callback. refreshData calls it without
     * a null check, so initMapView has to run first.
     */
    private NearByMapOverlay _itemizedoverlay;

    /**
     * Map center captured in onPause. It stays null until the first pause, and onResume reapplies
     * it only when no reload is due.
     */
    private GeoPoint mapCenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_map);
        nearbyMap = (RelativeLayout) findViewById(R.id.nearby_map);
        myToastView = new MyToastView(this);
        myToastView.bingView(nearbyMap);

        initMapView();

        // The service gets the application context. Its callbacks land in the listener below,
        // which checks that this activity is still alive.
        haozuLocationService = new HaozuLocationService(getApplicationContext());
        haozuLocationService.setOnLocationManagerListener(new HaozuLocationService.LocationManagerListener() {

            @Override
            public void onLocationAddress(String cityId, String address) {
            }

            @Override
            public void onLocationGeoPoint(double latitude, double longtitude) {
                // A location answer can arrive after the user has left the screen. A finishing
                // activity ignores it, so no toast is shown on a closing window.
                if (NearByMapActivity.this != null && !NearByMapActivity.this.isFinishing()) {
                    // A zero latitude or longitude counts as no fix. Otherwise degrees become E6
                    // integers, for example 31.2304 becomes 31230400.
                    if (latitude != 0 && longtitude != 0) {
                        tGeoPoint.setLatitudeE6((int) (latitude * 1e6));
                        tGeoPoint.setLongitudeE6((int) (longtitude * 1e6));

                        //判断搜索城市和定位城市是否一致
                        String currentCityId = HaozuLocationService.libGetCityId();
                        // If the located city differs from the city of the last search, or no city
                        // is known, the list screen is told to reload on its next resume.
                        if (currentCityId == null || !currentCityId.equals(ModelManager.getSearchModel().getCityId())) {
                            // 定位城市和上次搜索城市不一致，刷新列表
                            RentafenApp.getInstance().setNearbyListNeedRefresh(true);
                        }

                        //根据是否有数据执行相应逻辑
                        if (currentCityId == null || currentCityId.equals("") || currentCityId.equals("-1")) {
                            // 空值或-1代表定位失败
                            myToastView.setText("定位失败！");
                            myToastView.show(3000);
                        } else if (currentCityId.equals("0")) {
                            // 0代表此城市未接入
                            myToastView.setText("抱歉，您当前所在城市还没有任何房源发布！");
                            myToastView.show(3000);
                        } else {
                            // Only a real city id gets here. Null, empty or "-1" show the failure
                            // toast, and "0" shows the no-listings toast without moving the map.
                            handelNewLocation();
                        }
                        ToolUtil.log("near map handelNewLocation");
                    } else {
                        //定位失败，没有获取到经纬度
                        myToastView.setText("定位失败！");
                        myToastView.show(3000);

                        // The logged event name depends on which check passes first: location
                        // support is tested first, then network availability, and anything else
                        // falls to the last name.
                        if (AppCommonUtil.isSupportLocation()) {
                            LogUtil.setEvent(NearByMapActivity.this, "locate_fail_gps_no", "nearby_map");
                        } else if (AppCommonUtil.isNetworkAvailable(NearByMapActivity.this)) {
                            LogUtil.setEvent(NearByMapActivity.this, "locate_fail_gps_fail", "nearby_map");
                        } else {
                            LogUtil.setEvent(NearByMapActivity.this, "locate_other_fail", "nearby_map");
                        }
                    }
                }
            }

            @Override
            public void onLocationPlan(MKTransitRoutePlan mktrpResult) {
            }

            @Override
            public void onGetPoiResult(MKPoiResult poiResult) {
            }
        });

        // 我的位置的图片
        locationView = (ImageView) findViewById(R.id.location);
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 定位，发起请求
                RentafenApp.getInstance().setNearbyListNeedRefresh(true);
                // Static flag read by the list screen. A tap here turns it on, and any pan handled
                // in NearByMapOverlay turns it off again.
                NearByListActivity.showDistance = true;
                clickNear();
            }
        });
        // list和map需要相互感知对方的修改数据的逻辑
        RentafenApp.getInstance().setNearbyMapNeedRefresh(true);

        // 二次启动：定位到上一次定位的地方
        if (HaozuLocationService.libGetLat() != null && HaozuLocationService.libGetLng() != null) {
            // A restarted screen uses the last stored fix, so refreshData can center the map
            // before a new fix arrives.
            tGeoPoint.setLatitudeE6((int) (HaozuLocationService.libGetLat() * 1e6));
            tGeoPoint.setLongitudeE6((int) (HaozuLocationService.libGetLng() * 1e6));
        }

    }

    @Override
    protected void onResume() {

        MapManager.resume();
        if (_itemizedoverlay != null) {
            _itemizedoverlay.onResume();
        }

        ActionLogUtil.setActionEvent_ot(ActionMap.UA_MAP_NEARBY_ONVIEW);
        RentafenApp.getInstance().setIsMapMode(true);
        // 列表和地图需要联动，根据标记，来判断是否需要从新从服务器拉取数据
        if (RentafenApp.getInstance().isNearbyMapNeedRefresh()) {
            // The flag is cleared before loading, so a resume with no network uses it up. Later
            // resumes then only restore the center until something sets the flag again.
            RentafenApp.getInstance().setNearbyMapNeedRefresh(false);
            // 拉取数据
            if (!AppCommonUtil.isNetworkAvailable(this)) {
                myToastView.setText(getString(R.string.no_network));
                myToastView.show(3000);
            } else if (HaozuLocationService.libGetLat() != null && HaozuLocationService.libGetLng() != null) {
                // A stored fix is reused directly. Without one, onRefresh asks the service for a
                // new fix and loading waits for onLocationGeoPoint.
                refreshData();
            } else {
                onRefresh();
            }
        } else {
            // 恢复地图状态
            if (mapView != null && mapCenter != null) {
                mapView.getController().setCenter(mapCenter);
            }
        }

        // Keeps the user marker above community markers that were added to the map after it.
        meImageView.bringToFront();

        super.onResume();
    }

    public void onRefresh() {
        myToastView.setText(getString(R.string.near_dialog_location_message));
        // The toast is shown with no timeout. It stays up until a later toast or the overlay's
        // dismiss replaces it.
        myToastView.show();
        haozuLocationService.requestLocationListener();
    }

    @Override
    protected void onPause() {
        // Updates stop while the screen is hidden. onRefresh registers the listener again when a
        // fix is needed.
        haozuLocationService.removeLocationListener();

        //保存当前地图的zoom
        if (mapView != null) {
            // The zoom is stored as a string in the search model. refreshData parses it back when
            // it sets the zoom.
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

    /**
     * 手动点击定位按钮，发起定位
     */
    public void clickNear() {
        LogUtil.setEvent(this, "click_locate", "nearby_map");

        if (!AppCommonUtil.isNetworkAvailable(this)) {
            myToastView.setText(getString(R.string.no_network));
            myToastView.show(3000);
        } else {
            onRefresh();
        }
    }

    /**
     * 定位后对新位置的处理<br>
     * 1). 设置新的定点位置；<br>
     */
    private void handelNewLocation() {

        // Any exception from refreshData is discarded, so the location callback still reaches its
        // log call.
        try {
            refreshData();
        } catch (Exception e) {
        }
    }

    public void refreshData() {
        // 设置地图的参数
        int mapViewZoom = 17;
        try {
            // The default of 17 applies when the saved zoom is missing or not a number. For
            // example, "15" gives 15, while null makes parseInt throw and leaves 17.
            String zoomString = ModelManager.getSearchModel().getZoom();
            mapViewZoom = Integer.parseInt(zoomString);
        } catch (Exception e) {
        }

        mapView.getController().setZoom(mapViewZoom);

        if (HaozuLocationService.libGetLat() != null && HaozuLocationService.libGetLng() != null) {
            // Degrees are scaled to the E6 integers GeoPoint uses, for example 121.4737 becomes
            // 121473700.
            Double geoLat = HaozuLocationService.libGetLat() * 1E6;
            Double geoLng = HaozuLocationService.libGetLng() * 1E6;
            // 定位新的点
            GeoPoint geoPoint = new GeoPoint(geoLat.intValue(), geoLng.intValue());
            // 获取代表我或者其他点的图标的参数
            MapView.LayoutParams geoLP = (MapView.LayoutParams) meImageView.getLayoutParams();
            // 设置经纬度
            geoLP.point = geoPoint;
            // 新的经纬度标注到地图图标上
            mapView.updateViewLayout(meImageView, geoLP);
            // 地图重定位到当前点
            mapView.getController().setCenter(tGeoPoint);

            // The overlay queries around mapView.getMapCenter(), so it runs after the map has been
            // re-centered.
            _itemizedoverlay.loadData();
        }

    }


    private void initMapView() {
        MapManager.create(this);

        mapView = (EnhancedMapView) findViewById(R.id.map_view);
        mapView.setBuiltInZoomControls(true);
        // 关闭卫星图
        mapView.setSatellite(false);

        // Any child at index 1 is removed before the user marker is added.
        if (mapView.getChildAt(1) != null) {
            mapView.removeViewAt(1);
        }
        mapView.setClickable(true);

        Drawable marker = getResources().getDrawable(R.drawable.icon5_0816);
        // 取得一个新位置的图片+获取layout参数
        meImageView = new ImageView(this);
        // 用drawable 替换bitmap
        meImageView.setBackgroundDrawable(marker);
        MapView.LayoutParams themLP;
        // The point starts out null, and refreshData sets it once a position is known.
        // BOTTOM_CENTER puts the bottom middle of the image on that point.
        themLP = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null, 0, 0,
                MapView.LayoutParams.BOTTOM_CENTER);

        // 添加新位置图片
        mapView.addView(meImageView, themLP);

        // 用给定的资源ID描绘一个标记物
        Drawable itemMarker = getResources().getDrawable(R.drawable.hz2_r154_c36);
        // The overlay receives the user marker so it can bring it to the front after each load.
        _itemizedoverlay = new NearByMapOverlay(itemMarker, this, mapView, meImageView);
    }

    /**
     * 当前是否在显示路线
     */
    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override
    public void onBackPressed() {
        ActionLogUtil.setActionEvent(ActionMap.UA_MAP_NEARBY_RETURN);

        // When this screen runs inside an ActivityGroup, the parent handles back. Otherwise this
        // activity finishes itself.
        if (getParent() != null && getParent() instanceof ActivityGroup)
            getParent().onBackPressed();
        else
            finish();

    }

}

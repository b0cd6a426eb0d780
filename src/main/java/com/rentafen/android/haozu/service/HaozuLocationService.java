/*
 * Obtains one location fix per request through Baidu's map location manager and turns it into
 * city, route, address and POI results for a single LocationManagerListener.
 * requestLocationListener resets the four delivered flags, starts updates and arms a 20-second
 * timeout. The first fix is cached in static sLat and sLng and starts a transit search toward the
 * point from setLatLng, plus an optional reverse geocode. It also resolves sCityId from the server
 * or GeoPointHelper when none is cached. Each search result is passed on once per request, guarded
 * by its flag, and the timeout sends placeholder values for whatever is still missing before
 * stopping updates.
 */
package com.rentafen.android.haozu.service;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.rentafen.android.haozu.model.GeoPointHelper;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.City;
import com.rentafen.android.haozu.util.RentafenApiUtil;
import com.rentafen.android.haozu.util.HttpUtil4Rentafen;
import com.rentafen.android.haozu.util.MapManager;
import com.rentafen.android.haozu.util.ToolUtil;
import com.rentafen.anjukelib.api.rentafen.RentafenException;
import com.rentafen.anjukelib.api.rentafen.ResultData;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKGeocoderAddressComponent;
import com.baidu.mapapi.MKLine;
import com.baidu.mapapi.MKPlanNode;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRoutePlan;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class HaozuLocationService {
    private LocationListener mLocationListener = null;
    private LocationManagerListener locationManagerListener = null;
    private MKSearch mSearch = null;
    private MKSearchListener mKSearchListener = null;
    /**
     * Set by requestLocationListener(boolean) and decides whether a fix also starts a reverse
     * geocode; the no-argument request keeps the last value.
     */
    private boolean isAddress = false;
    /**
     * Per-request delivery flags: each callback path checks and sets its own flag, the timeout
     * sends placeholders only for flags still false, and both request methods reset all four.
     */
    private boolean hasLocation = false;
    private boolean hasPoiResult = false;
    private boolean hasPanResult = false;
    private boolean hasAddressResult = false;
    private Timer timer_timeout = new Timer();

    /**
     * Created without a Looper argument, so it handles messages on the thread that constructed
     * this object; the timeout Timer thread sends message 1001 here so placeholder callbacks run
     * on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:
                    // Placeholders are (0, 0) for the fix, null for the POI result and route plan,
                    // and empty strings for city and address.
                    if (null != locationManagerListener && !hasLocation) {
                        hasLocation = true;
                        locationManagerListener.onLocationGeoPoint(0, 0);
                    }
                    if (null != locationManagerListener && !hasPoiResult) {
                        hasPoiResult = true;
                        locationManagerListener.onGetPoiResult(null);
                    }
                    if (null != locationManagerListener && !hasPanResult) {
                        hasPanResult = true;
                        locationManagerListener.onLocationPlan(null);
                    }
                    if (null != locationManagerListener && !hasAddressResult) {
                        hasAddressResult = true;
                        locationManagerListener.onLocationAddress("", "");
                    }
                    removeLocationListener();
                    break;
            }
        }
    };
    /**
     * Static cache shared by every instance: the last city id and fix, kept across requests until
     * resetValue clears them.
     */
    private static String sCityId = null;
    private static Double sLat = null;
    private static Double sLng = null;
    private Context mContext;
    /**
     * Set by libSetLatLng; while testFlag is true, a fix's real coordinates are replaced by these.
     */
    private static double testLat;
    private static double testLng;
    private static boolean testFlag;
    /**
     * Set by setLatLng and used as the transit search's end point.
     */
    private double xiaoQulat;
    private double xiaoQulng;

    /**
     * Leaves mContext, mSearch and both listeners null; initListener runs only in the Context
     * constructor.
     */
    public HaozuLocationService() {
    }

    public HaozuLocationService(Context context) {
        // Keeps the application context, which the city fallback passes to GeoPointHelper.
        mContext = context.getApplicationContext();
        MapManager.createNoInitMap();
        initListener();
    }

    /**
     * Clearing sCityId makes the next fix query the server for a city again instead of taking the
     * cached-id shortcut.
     */
    public static void resetValue() {
        sLat = null;
        sLng = null;
        sCityId = null;
    }

    public static String libGetCityId() {
        return sCityId == null ? "" : sCityId;
    }

    /**
     * Returns null when no city id is cached, the filter model has no such city, or its name is
     * null or blank.
     */
    public static String getCityName() {
        String cname = null;
        if (sCityId != null) {
            City city = ModelManager.getSearchFilterModel().getCityById(sCityId);
            if (city == null || city.getName() == null || city.getName().trim().equals("")) {

            } else {
                cname = city.getName();
            }
        }
        return cname;
    }

    public static Double libGetLat() {
        return sLat;
    }

    public static Double libGetLng() {
        return sLng;
    }

    public static void libSetLatLng(double Lat, double Lng, boolean flag) {
        testLat = Lat;
        testLng = Lng;
        testFlag = flag;
    }

    private void initListener() {
        mSearch = new MKSearch();
        mKSearchListener = new MKSearchListener() {

            @Override
            public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
                                                int arg1) {
            }

            @Override
            public void onGetTransitRouteResult(MKTransitRouteResult result,
                                                int error) {
                // Only the first transit result per request is used: it logs each plan and line,
                // then passes plan 0, or null when the search gave no result.
                if (null != locationManagerListener && !hasPanResult) {
                    hasPanResult = true;
                    ToolUtil.log("arg1:" + error + "arg0:" + result);
                    if (result != null) {
                        int planNum = result.getNumPlan();

                        for (int i = 0; i < planNum; i++) {
                            MKTransitRoutePlan routePlan = result.getPlan(i);
                            ToolUtil.log("routePlan.getDistance():" + routePlan.getDistance());

                            for (int i1 = 0; i1 < routePlan.getNumLines(); i1++) {
                                MKLine mkLine = routePlan.getLine(i1);
                                ToolUtil.log("line:" + mkLine.getTitle() + "num:" + mkLine.getNumViaStops() + "distance:" + mkLine.getDistance());
                            }
                        }
                    }

                    if (null != locationManagerListener) {
                        if (result == null) {
                            locationManagerListener.onLocationPlan(null);
                        } else {
                            locationManagerListener.onLocationPlan(result.getPlan(0));
                        }
                    }
                }
            }

            @Override
            public void onGetPoiResult(MKPoiResult result, int arg1, int arg2) {
                if (null != locationManagerListener && !hasPoiResult) {
                    hasPoiResult = true;
                    locationManagerListener.onGetPoiResult(result);
                }

            }

            @Override
            public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
                                                int arg1) {
            }

            @Override
            public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
            }

            @Override
            public void onGetAddrResult(MKAddrInfo result, int addressErr) {
                ToolUtil.log("MKAddrInfo:" + result + "arg1:" + addressErr);
                // The flag is set only for a usable result; after a failed one the timeout sends
                // the empty address.
                if (null != locationManagerListener && !hasAddressResult) {
                    // City name cleanup: an address containing 昆山市 sets the city to 昆山, then every
                    // 市 is removed, so 上海市 becomes 上海.
                    if (result != null && result.addressComponents != null) {
                        hasAddressResult = true;
                        String city = result.addressComponents.city;
                        String address = result.strAddr;
                        ToolUtil.log("city:" + city + "address:" + address);
                        if (address != null && address.contains("昆山市")) {
                            city = "昆山";
                        }
                        if (city != null) {
                            city = city.replaceAll("市", "");
                        }
                        if (null != locationManagerListener) {
                            locationManagerListener.onLocationAddress(city, address);
                        }
                    }
                }

            }

            @Override
            public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
            }

            @Override
            public void onGetRGCShareUrlResult(String arg0, int arg1) {
            }

            @Override
            public void onGetPoiDetailSearchResult(int arg0, int arg1) {
            }
        };

        mLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                ToolUtil.log("定位成功！");
                if (null != location) {
                    // Only the first non-null fix per request is processed; later updates return
                    // here until the next request resets hasLocation.
                    if (hasLocation) {
                        return;
                    }
                    hasLocation = true;
                    if (testFlag) {
                        sLat = testLat;
                        sLng = testLng;
                    } else {
                        sLat = location.getLatitude();
                        sLng = location.getLongitude();
                    }
                    // GeoPoint takes integer millionths of a degree, truncated toward zero: a
                    // latitude of 31.2345678 becomes 31234567.
                    GeoPoint geoPoint = new GeoPoint((int) (sLat * 1e6), (int) (sLng * 1e6));

                    MKPlanNode startNode = new MKPlanNode();
                    startNode.pt = geoPoint;
                    MKPlanNode endNode = new MKPlanNode();
                    // The end point casts xiaoQulat and xiaoQulng to int as given, without the 1e6
                    // scaling applied to the fix above.
                    endNode.pt = new GeoPoint((int) xiaoQulat, (int) xiaoQulng);
                    mSearch.setTransitPolicy(3);
                    // The transit search runs in the search model's current city name; its result
                    // arrives at onGetTransitRouteResult.
                    String cityName = ModelManager.getSearchModel().getCityName();
                    mSearch.transitSearch(cityName, startNode, endNode);

                    if (isAddress) {
                        mSearch.reverseGeocode(geoPoint);
                    }
                    // A cached id other than empty, -1 or 0 skips the server lookup: the fix is
                    // reported at once and updates stop here. After a failed lookup has stored -1,
                    // the next fix queries again.
                    if (sCityId != null && !sCityId.equals("") && !sCityId.equals("-1") && !sCityId.equals("0")) {
                        if (null != locationManagerListener
                                && null != sLat && null != sLng) {
                            locationManagerListener.onLocationGeoPoint(sLat,
                                    sLng);
                        }
                        try {
                            MapManager.getBMapManager().getLocationManager().removeUpdates(mLocationListener);
                            MapManager.getBMapManager().getLocationManager().disableProvider(1);
                            MapManager.getBMapManager().getLocationManager().disableProvider(0);
                        } catch (Exception e) {
                        }
                        return;
                    }
                    // Otherwise the city id is resolved on a background thread, and onPostExecute
                    // then reports the fix and stops updates.
                    new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... params) {
                            try {
                                ResultData<com.rentafen.anjukelib.api.rentafen.entity.Location> result = locationGetCity(
                                        String.valueOf(sLat),
                                        String.valueOf(sLng));
                                // A non-OK status leaves sCityId unchanged, with no GeoPointHelper
                                // fallback. A null ResultData from an empty response throws here
                                // and falls into the catch below.
                                if (result.getCommonData().isStatusOk()) {
                                    ToolUtil.log("定位城市名："+result.getResult().getName());
                                    sCityId = result.getResult().getId();
                                }
                                ToolUtil.log("定位城市id："+sCityId);
                            } catch (Exception e) {
                                // Fallback: look the city up locally from the coordinates; if that
                                // throws too, -1 is stored, which later fixes treat as no cached
                                // id.
                                try {
                                    if (sLat != null && sLng != null)
                                        sCityId = GeoPointHelper.getInstance(mContext).getCityIdByPoint(sLat, sLng);
                                } catch (Exception e1) {
                                    sCityId = "-1";
                                }
                            }
                            return sCityId;
                        }

                        @Override
                        protected void onPostExecute(String cityId) {
                            // For a null or empty id, the search model's city is set to 0 and (0,
                            // 0) is reported; any other id, including -1, reports the cached fix.
                            if (cityId == null || cityId.equals("")) {
                                ModelManager.getSearchModel().setCityId("0");
                                if (null != locationManagerListener) {
                                    locationManagerListener.onLocationGeoPoint(
                                            0, 0);
                                }
                            } else {
                                if (null != locationManagerListener
                                        && null != sLat && null != sLng) {
                                    locationManagerListener.onLocationGeoPoint(
                                            sLat, sLng);
                                }
                            }
                            removeLocationListener();
                        }
                    }.execute();
                }
            }
        };

    }

    public LocationManagerListener getLocationManagerListener() {
        return locationManagerListener;
    }

    public void setOnLocationManagerListener(
            LocationManagerListener locationManagerListener) {
        this.locationManagerListener = locationManagerListener;
    }

    public void removeOnLocationManagerListener() {
        this.locationManagerListener = null;

    }

    /**
     * Called on completion paths and by the timeout. Any exception is ignored.
     */
    public void removeLocationListener() {
        try {
            if (mLocationListener != null)
                MapManager.getBMapManager().getLocationManager().removeUpdates(mLocationListener);
            // Disabling providers 1 and 0 mirrors the enable calls in the request methods; mSearch
            // is re-bound with a null listener until the next request binds mKSearchListener
            // again.
            MapManager.getBMapManager().getLocationManager().disableProvider(1);
            MapManager.getBMapManager().getLocationManager().disableProvider(0);
            if (mSearch != null) {
                mSearch.init(MapManager.getBMapManager(), null);
            }
        } catch (Exception e) {
        }
    }

    public void requestLocationListener() {
        MapManager.createNoInitMap();
        ToolUtil.log("定位请求");
        hasLocation = false;
        hasPoiResult = false;
        hasPanResult = false;
        hasAddressResult = false;
        MapManager.getBMapManager().getLocationManager().enableProvider(1);
        MapManager.getBMapManager().getLocationManager().enableProvider(0);
        MapManager.getBMapManager().getLocationManager().setNotifyInternal(200, 100);
        MapManager.getBMapManager().getLocationManager().requestLocationUpdates(mLocationListener);
        // Re-binds the search listener that removeLocationListener detached, so transit, address
        // and POI results reach mKSearchListener again.
        mSearch.init(MapManager.getBMapManager(), mKSearchListener);
        // A cancelled java.util.Timer cannot schedule again, so a fresh one is made; cancelling
        // first drops the previous request's pending timeout so it cannot fire into this request.
        timer_timeout.cancel();
        timer_timeout = new Timer();
        // After 20 * 1000 ms the timeout sends 1001, which delivers placeholders for results not
        // yet passed on.
        timer_timeout.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1001;
                mHandler.sendMessage(message);
            }
        }, 20 * 1000);
    }

    /**
     * Same as the no-argument request but first stores isAddress, which decides whether the fix
     * also triggers a reverse geocode.
     */
    public void requestLocationListener(boolean isAddress) {
        this.isAddress = isAddress;
        MapManager.createNoInitMap();
        ToolUtil.log("定位请求");
        hasLocation = false;
        hasPoiResult = false;
        hasPanResult = false;
        hasAddressResult = false;
        MapManager.getBMapManager().getLocationManager().enableProvider(1);
        MapManager.getBMapManager().getLocationManager().enableProvider(0);
        MapManager.getBMapManager().getLocationManager().setNotifyInternal(200, 100);
        MapManager.getBMapManager().getLocationManager().requestLocationUpdates(mLocationListener);
        mSearch.init(MapManager.getBMapManager(), mKSearchListener);
        timer_timeout.cancel();
        timer_timeout = new Timer();
        timer_timeout.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1001;
                mHandler.sendMessage(message);
            }
        }, 20 * 1000);
    }

    /**
     * Callbacks for one request: each is invoked from a search or location callback, or by the
     * timeout with placeholder values.
     */
    public interface LocationManagerListener {
        void onLocationGeoPoint(double lat, double lng);

        void onLocationPlan(MKTransitRoutePlan mkTransitRoutePlan);

        void onLocationAddress(String city, String address);

        void onGetPoiResult(MKPoiResult result);
    }

    /**
     * The result goes to onGetPoiResult, which forwards only the first one after each request
     * resets hasPoiResult.
     */
    public void searchAdressByKeyword(String cityName, String keyword) {
        mSearch.poiSearchInCity(cityName, keyword);

    }


    public void setLatLng(double lat, double lng) {
        this.xiaoQulat = lat;
        this.xiaoQulng = lng;

    }

    /**
     * Signed GET to the location.getCity endpoint. Returns null for a null or empty response;
     * otherwise returns a ResultData whose result is filled only when the status is OK and the
     * city field parses.
     */
    public static ResultData<com.rentafen.anjukelib.api.rentafen.entity.Location> locationGetCity(String lat, String lng) throws ClientProtocolException,
            RentafenException, IOException {
        HashMap<String, String> params = new HashMap<>();
        params.put("lat", lat);
        params.put("lng", lng);
        String url = RentafenApiUtil.getApiHost() + "location.getCity";
        String response = HttpUtil4Rentafen.getMethodUseSign(url, params);
        ResultData<com.rentafen.anjukelib.api.rentafen.entity.Location> rData = null;
        if (response != null && response.length() >= 1) {
            rData = new ResultData<com.rentafen.anjukelib.api.rentafen.entity.Location>(response);
            if (rData != null && rData.getCommonData() != null && rData.getCommonData().isStatusOk()) {

                String cityStr = null;
                JSONObject obj;
                try {
                    obj = new JSONObject(response);
                    // getString returns the nested city object as JSON text, which fastjson maps
                    // onto Location; a missing field throws JSONException, caught below, leaving
                    // the result unset.
                    cityStr = obj.getString("city");

                    com.rentafen.anjukelib.api.rentafen.entity.Location location = JSON.parseObject(cityStr,
                            com.rentafen.anjukelib.api.rentafen.entity.Location.class);
                    rData.setResult(location);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return rData;
    }
}

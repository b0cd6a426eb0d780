// Plain stand-in for the outside map SDK's MKSearch (not the SDK itself): answers on the main looper with
// what its input gives, and no map service. A transit search is one straight walk between its two
// points with its great-circle length; a reverse geocode gives the coordinates as the address text and
// no city; a place search in a city cannot be answered offline and reports ERROR_RESULT_NOT_FOUND.
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

public class MKSearch {
    private static final int ERROR_RESULT_NOT_FOUND = 100;
    private static final int TYPE_POI_LIST = 11;
    private static final double EARTH_RADIUS_M = 6371000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MKSearchListener listener;

    public boolean init(BMapManager manager, MKSearchListener listener) {
        this.listener = listener;
        return true;
    }

    /** Every policy gives the same straight walk here. */
    public int setTransitPolicy(int policy) {
        return 0;
    }

    public int transitSearch(String city, MKPlanNode start, MKPlanNode end) {
        final MKSearchListener target = listener;
        if (target == null || start == null || start.pt == null || end == null || end.pt == null) {
            return -1;
        }
        int distance = (int) Math.round(distance(start.pt, end.pt));
        MKTransitRoutePlan plan = new MKTransitRoutePlan();
        plan.distance = distance;
        plan.routes.add(new MKRoute(copy(start.pt), copy(end.pt), distance));
        final MKTransitRouteResult result = new MKTransitRouteResult();
        result.plans.add(plan);
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.onGetTransitRouteResult(result, 0);
            }
        });
        return 0;
    }

    public int reverseGeocode(GeoPoint point) {
        final MKSearchListener target = listener;
        if (target == null || point == null) {
            return -1;
        }
        final MKAddrInfo info = new MKAddrInfo();
        info.strAddr = String.format(Locale.US, "%.6f,%.6f", point.getLatitudeE6() / 1e6, point.getLongitudeE6() / 1e6);
        info.addressComponents = new MKGeocoderAddressComponent();
        info.addressComponents.city = "";
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.onGetAddrResult(info, 0);
            }
        });
        return 0;
    }

    public int poiSearchInCity(String city, String key) {
        final MKSearchListener target = listener;
        if (target == null) {
            return -1;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.onGetPoiResult(null, TYPE_POI_LIST, ERROR_RESULT_NOT_FOUND);
            }
        });
        return 0;
    }

    private static GeoPoint copy(GeoPoint p) {
        return new GeoPoint(p.getLatitudeE6(), p.getLongitudeE6());
    }

    /** Great-circle distance in metres (haversine). */
    private static double distance(GeoPoint a, GeoPoint b) {
        double lat1 = Math.toRadians(a.getLatitudeE6() / 1e6);
        double lat2 = Math.toRadians(b.getLatitudeE6() / 1e6);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians((b.getLongitudeE6() - a.getLongitudeE6()) / 1e6);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}

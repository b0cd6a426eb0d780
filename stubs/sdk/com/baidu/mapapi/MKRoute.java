// Plain stand-in for the outside map SDK's MKRoute (not the SDK itself): one leg of a route, walked in a straight line.
package com.baidu.mapapi;

public class MKRoute {
    final GeoPoint start;
    final GeoPoint end;
    private final int distance;

    MKRoute(GeoPoint start, GeoPoint end, int distance) {
        this.start = start;
        this.end = end;
        this.distance = distance;
    }

    /** Length in metres. */
    public int getDistance() {
        return distance;
    }
}

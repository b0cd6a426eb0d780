// Plain stand-in for the outside map SDK's MKLine (not the SDK itself): a bus or subway ride of a transit plan.
package com.baidu.mapapi;

public class MKLine {
    String title;
    int distance;
    int numViaStops;
    int type;
    MKPoiInfo getOnStop;
    MKPoiInfo getOffStop;

    public String getTitle() {
        return title;
    }

    public int getDistance() {
        return distance;
    }

    public int getNumViaStops() {
        return numViaStops;
    }

    /** 0 bus, 1 subway. */
    public int getType() {
        return type;
    }

    public MKPoiInfo getGetOnStop() {
        return getOnStop;
    }

    public MKPoiInfo getGetOffStop() {
        return getOffStop;
    }
}

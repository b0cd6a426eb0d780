// Plain stand-in for the outside map SDK's MKPoiInfo (not the SDK itself): one place found by a search.
package com.baidu.mapapi;

public class MKPoiInfo {
    public String name;
    public GeoPoint pt;
}

// Plain stand-in for the outside map SDK's MKPoiResult (not the SDK itself): places found by a search.
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

public class MKPoiResult {
    final List<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();

    public MKPoiInfo getPoi(int index) {
        return index >= 0 && index < pois.size() ? pois.get(index) : null;
    }
}

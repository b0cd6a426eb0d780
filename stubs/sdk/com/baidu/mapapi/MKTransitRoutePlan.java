// Plain stand-in for the outside map SDK's MKTransitRoutePlan (not the SDK itself): rides (lines) and walks (routes) of one transit plan.
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

public class MKTransitRoutePlan {
    final List<MKLine> lines = new ArrayList<MKLine>();
    final List<MKRoute> routes = new ArrayList<MKRoute>();
    int distance;

    /** Length in metres. */
    public int getDistance() {
        return distance;
    }

    public int getNumLines() {
        return lines.size();
    }

    public MKLine getLine(int index) {
        return lines.get(index);
    }

    public int getNumRoute() {
        return routes.size();
    }

    public MKRoute getRoute(int index) {
        return routes.get(index);
    }
}

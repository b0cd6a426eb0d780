// Plain stand-in for the outside map SDK's MKTransitRouteResult (not the SDK itself): the plans of a transit search.
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

public class MKTransitRouteResult {
    final List<MKTransitRoutePlan> plans = new ArrayList<MKTransitRoutePlan>();

    public int getNumPlan() {
        return plans.size();
    }

    public MKTransitRoutePlan getPlan(int index) {
        return plans.get(index);
    }
}

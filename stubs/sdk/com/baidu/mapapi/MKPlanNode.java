// Plain stand-in for the outside map SDK's MKPlanNode (not the SDK itself): a route end.
package com.baidu.mapapi;

public class MKPlanNode {
    public GeoPoint pt;
}

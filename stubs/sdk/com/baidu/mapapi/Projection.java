// Plain stand-in for the outside map SDK's Projection (not the SDK itself): GeoPoint to pixel conversion.
package com.baidu.mapapi;

import android.graphics.Point;

public interface Projection {
    Point toPixels(GeoPoint in, Point out);

    GeoPoint fromPixels(int x, int y);
}

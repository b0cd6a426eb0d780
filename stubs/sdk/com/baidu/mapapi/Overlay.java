// Plain stand-in for the outside map SDK's Overlay (not the SDK itself): something drawn over the map.
package com.baidu.mapapi;

import android.graphics.Canvas;

public abstract class Overlay {
    protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }
}

// Plain stand-in for the outside map SDK's TransitOverlay (not the SDK itself): draws a route plan's legs as straight lines.
package com.baidu.mapapi;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

public class TransitOverlay extends Overlay {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MKTransitRoutePlan plan;

    public TransitOverlay(Activity activity, MapView mapView) {
        paint.setColor(Color.rgb(0x1E, 0x6F, 0xD9));
        paint.setStrokeWidth(6);
    }

    public void setData(MKTransitRoutePlan plan) {
        this.plan = plan;
    }

    @Override
    protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (plan == null || shadow) {
            return;
        }
        Point a = new Point();
        Point b = new Point();
        // Only walking legs are drawn, each as one straight segment; the SDK's overlay draws the
        // ridden lines too.
        for (int i = 0; i < plan.getNumRoute(); i++) {
            MKRoute route = plan.getRoute(i);
            mapView.getProjection().toPixels(route.start, a);
            mapView.getProjection().toPixels(route.end, b);
            canvas.drawLine(a.x, a.y, b.x, b.y, paint);
        }
    }
}

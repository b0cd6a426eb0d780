// Plain stand-in for the outside map SDK's MapView (not the SDK itself): no tiles, a flat background with
// overlays and child views placed at their GeoPoints. GeoPoints map to pixels linearly around the centre,
// at 256 * 2^zoom pixels per 360 degrees of longitude (latitude stretched by 1/cos of the centre latitude).
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
    static final int MIN_ZOOM = 3;
    static final int MAX_ZOOM = 19;

    private volatile int centerLatE6;
    private volatile int centerLngE6;
    private volatile int zoom = 12;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private final ZoomControls zoomControls;
    private float lastTouchX;
    private float lastTouchY;

    /**
     * Screen positions here are a straight scale around the centre, unlike the SDK's map, which
     * uses a Mercator projection. Points far from the centre therefore land a little away from
     * where the SDK would place them, and the difference grows with distance and latitude.
     */
    private final Projection projection = new Projection() {
        @Override
        public Point toPixels(GeoPoint in, Point out) {
            if (out == null) {
                out = new Point();
            }
            out.x = (int) Math.round(getWidth() / 2.0
                    + (in.getLongitudeE6() - centerLngE6) / 1e6 * pixelsPerDegree(zoom, false));
            out.y = (int) Math.round(getHeight() / 2.0
                    - (in.getLatitudeE6() - centerLatE6) / 1e6 * pixelsPerDegree(zoom, true));
            return out;
        }

        @Override
        public GeoPoint fromPixels(int x, int y) {
            double lng = centerLngE6 + (x - getWidth() / 2.0) / pixelsPerDegree(zoom, false) * 1e6;
            double lat = centerLatE6 - (y - getHeight() / 2.0) / pixelsPerDegree(zoom, true) * 1e6;
            return new GeoPoint((int) Math.round(lat), (int) Math.round(lng));
        }
    };

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        zoomControls = new ZoomControls(context);
        zoomControls.setOnZoomInClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.zoomIn();
            }
        });
        zoomControls.setOnZoomOutClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.zoomOut();
            }
        });
        zoomControls.setVisibility(GONE);
        addView(zoomControls, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    double pixelsPerDegree(int zoomLevel, boolean latitude) {
        double perDegree = 256.0 * (1 << zoomLevel) / 360.0;
        return latitude ? perDegree / Math.cos(Math.toRadians(centerLatE6 / 1e6)) : perDegree;
    }

    void moveTo(int latE6, int lngE6, int zoomLevel) {
        zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
        if (latE6 == centerLatE6 && lngE6 == centerLngE6 && zoomLevel == zoom) {
            return;
        }
        centerLatE6 = latE6;
        centerLngE6 = lngE6;
        zoom = zoomLevel;
        requestLayout();
        invalidate();
        // A drawn map calls computeScroll on each frame; this makes sure it runs after every change.
        post(new Runnable() {
            @Override
            public void run() {
                computeScroll();
            }
        });
    }

    public MapController getController() {
        return controller;
    }

    public Projection getProjection() {
        return projection;
    }

    public int getZoomLevel() {
        return zoom;
    }

    public GeoPoint getMapCenter() {
        return new GeoPoint(centerLatE6, centerLngE6);
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public View getZoomControls() {
        return zoomControls;
    }

    public void setBuiltInZoomControls(boolean on) {
        zoomControls.setVisibility(on ? VISIBLE : GONE);
    }

    public void setSatellite(boolean on) {
        // No imagery in the stand-in: both modes draw the same flat background.
    }

    /** Dragging pans the map by the distance moved. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                controller.scrollBy(Math.round(lastTouchX - event.getX()), Math.round(lastTouchY - event.getY()));
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xEE, 0xEA, 0xDF));
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            overlay.draw(canvas, this, false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    /** Children with MapView.LayoutParams sit at their GeoPoint; the zoom controls and other children at the bottom corners. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Point p = new Point();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp instanceof LayoutParams) {
                LayoutParams mlp = (LayoutParams) lp;
                if (mlp.point == null) {
                    child.layout(0, 0, 0, 0);
                    continue;
                }
                projection.toPixels(mlp.point, p);
                int left = p.x + mlp.x;
                int top = p.y + mlp.y;
                int horizontal = mlp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
                int vertical = mlp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
                if (horizontal == Gravity.CENTER_HORIZONTAL) {
                    left -= w / 2;
                } else if (horizontal == Gravity.RIGHT) {
                    left -= w;
                }
                if (vertical == Gravity.CENTER_VERTICAL) {
                    top -= h / 2;
                } else if (vertical == Gravity.BOTTOM) {
                    top -= h;
                }
                child.layout(left, top, left + w, top + h);
            } else {
                int left = child == zoomControls ? r - l - w : 0;
                child.layout(left, b - t - h, left + w, b - t);
            }
        }
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public static final int BOTTOM_CENTER = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

        public GeoPoint point;
        public int x;
        public int y;
        public int alignment;

        /** Places the view so that its alignment point lies on the GeoPoint, moved by x and y pixels. */
        public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
            super(width, height);
            this.point = point;
            this.x = x;
            this.y = y;
            this.alignment = alignment;
        }
    }
}

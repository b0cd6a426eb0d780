// Plain stand-in for the outside map SDK's MapController (not the SDK itself): moves and zooms a MapView.
package com.baidu.mapapi;

public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setCenter(GeoPoint point) {
        mapView.moveTo(point.getLatitudeE6(), point.getLongitudeE6(), mapView.getZoomLevel());
    }

    public void animateTo(GeoPoint point) {
        setCenter(point);
    }

    public int setZoom(int zoom) {
        GeoPoint c = mapView.getMapCenter();
        mapView.moveTo(c.getLatitudeE6(), c.getLongitudeE6(), zoom);
        return mapView.getZoomLevel();
    }

    public boolean zoomIn() {
        int old = mapView.getZoomLevel();
        return setZoom(old + 1) != old;
    }

    public boolean zoomOut() {
        int old = mapView.getZoomLevel();
        return setZoom(old - 1) != old;
    }

    /** Picks the closest zoom at which the span fits the view; needs a laid out view. */
    public void zoomToSpan(int latSpanE6, int lngSpanE6) {
        if (mapView.getWidth() == 0 || mapView.getHeight() == 0) {
            return;
        }
        int zoom = MapView.MAX_ZOOM;
        while (zoom > MapView.MIN_ZOOM
                && (Math.abs(lngSpanE6) / 1e6 * mapView.pixelsPerDegree(zoom, false) > mapView.getWidth()
                || Math.abs(latSpanE6) / 1e6 * mapView.pixelsPerDegree(zoom, true) > mapView.getHeight())) {
            zoom--;
        }
        setZoom(zoom);
    }

    /** Moves the centre by the given pixels. */
    public void scrollBy(int x, int y) {
        GeoPoint c = mapView.getProjection().fromPixels(mapView.getWidth() / 2 + x, mapView.getHeight() / 2 + y);
        setCenter(c);
    }
}

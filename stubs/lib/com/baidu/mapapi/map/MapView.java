/*
 * Stand-in for the Baidu map SDK's MapView: a plain Android view with no map tiles. It keeps a
 * centre and a zoom level and draws its overlays over a plain ground, placing points by their
 * offset from the centre (Web Mercator scale: 256 px for the world at level 0).
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

    GeoPoint center = new GeoPoint(39915000, 116404000);
    float zoom = 12;
    private boolean traffic;
    private final MapController controller = new MapController(this);
    private final List<Overlay> overlays = new ArrayList<Overlay>();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    /** Shows the traffic layer: here only a different ground colour. */
    public void setTraffic(boolean traffic) {
        this.traffic = traffic;
        refresh();
    }

    /** Redraws after overlays have changed. */
    public void refresh() {
        invalidate();
    }

    /** Where a point falls on this view. */
    public Point toPixels(GeoPoint point) {
        double scale = 256 * Math.pow(2, zoom) / 360;
        double dx = (point.getLongitudeE6() - center.getLongitudeE6()) / 1E6 * scale;
        double dy = (mercator(point) - mercator(center)) * scale;
        return new Point((int) Math.round(getWidth() / 2.0 + dx), (int) Math.round(getHeight() / 2.0 - dy));
    }

    private static double mercator(GeoPoint point) {
        double lat = Math.toRadians(point.getLatitudeE6() / 1E6);
        return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + lat / 2)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(traffic ? 0xFFE8F5E9 : 0xFFF1EEE6);
        for (Overlay overlay : overlays) {
            overlay.draw(canvas, this);
        }
    }
}

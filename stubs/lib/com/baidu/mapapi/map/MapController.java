/* Stand-in for the Baidu map SDK's MapController: moves and zooms its MapView. */
package com.baidu.mapapi.map;

public class MapController {

    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setCenter(GeoPoint point) {
        mapView.center = point;
        mapView.refresh();
    }

    /** Baidu's levels, 3 (world) to 19 (street); each level doubles the scale. */
    public void setZoom(float level) {
        mapView.zoom = level;
        mapView.refresh();
    }
}

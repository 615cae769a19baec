/* Stand-in for the Baidu map SDK's OverlayItem: a marked point (title and snippet are not drawn). */
package com.baidu.mapapi.map;

public class OverlayItem {

    private final GeoPoint point;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        this.point = point;
    }

    public GeoPoint getPoint() {
        return point;
    }
}

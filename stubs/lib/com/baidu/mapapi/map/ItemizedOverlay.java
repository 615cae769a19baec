/* Stand-in for the Baidu map SDK's ItemizedOverlay: draws one marker drawable at each item's point. */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    private final Drawable marker;
    private final ArrayList<Item> items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable marker, MapView mapView) {
        this.marker = marker;
    }

    public void addItem(Item item) {
        items.add(item);
    }

    public boolean removeAll() {
        items.clear();
        return true;
    }

    @Override
    void draw(Canvas canvas, MapView mapView) {
        int w = marker.getIntrinsicWidth();
        int h = marker.getIntrinsicHeight();
        for (Item item : items) {
            Point p = mapView.toPixels(item.getPoint());
            // The marker's bottom centre sits on the point, as a pin does.
            marker.setBounds(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
            marker.draw(canvas);
        }
    }
}

// Stand-in for the Google Maps SDK (not served): a polygon's state.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Points, colours, stroke width and z-index are fixed when the polygon is made. The SDK Polygon
 * has setters for each of them.
 */
public final class Polygon extends Drawn {
    private final List<LatLng> points;
    private final int strokeColor, fillColor;
    private final float strokeWidth, zIndex;

    /** GoogleMap.addPolygon makes it; map is what the map holds. */
    public Polygon(PolygonOptions o, Set<Object> map) {
        super("pg", map);
        points = new ArrayList<>(o.points);
        strokeColor = o.strokeColor;
        fillColor = o.fillColor;
        strokeWidth = o.strokeWidth;
        zIndex = o.zIndex;
        add(points.size() + " points stroke=#" + Integer.toHexString(strokeColor) + " strokeWidth=" + strokeWidth
                + " fill=#" + Integer.toHexString(fillColor) + " zIndex=" + zIndex);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getZIndex() {
        return zIndex;
    }
}

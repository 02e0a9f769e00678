// Stand-in for the Google Maps SDK (not served): a polyline's state.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Points, colour, width, pattern and z-index are fixed when the polyline is made. The SDK Polyline
 * has setters for each of them.
 */
public final class Polyline extends Drawn {
    private final List<LatLng> points;
    private final int color;
    private final float width, zIndex;
    private final List<PatternItem> pattern;

    /** GoogleMap.addPolyline makes it; map is what the map holds. */
    public Polyline(PolylineOptions o, Set<Object> map) {
        super("pl", map);
        points = new ArrayList<>(o.points);
        color = o.color;
        width = o.width;
        zIndex = o.zIndex;
        pattern = o.pattern == null ? null : new ArrayList<>(o.pattern);
        StringBuilder dashes = new StringBuilder();
        if (pattern != null) {
            for (PatternItem item : pattern) {
                dashes.append(' ').append(item.text);
            }
        }
        add(points.size() + " points color=#" + Integer.toHexString(color) + " width=" + width + " zIndex=" + zIndex
                + " pattern=" + (pattern == null ? "solid" : "[" + dashes.toString().trim() + "]"));
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public List<PatternItem> getPattern() {
        return pattern;
    }

    public float getZIndex() {
        return zIndex;
    }
}

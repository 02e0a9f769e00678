// Stand-in for the Google Maps SDK (not served): what a new polygon starts with (SDK defaults).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Only these options exist here, so a polygon made with them has no holes. The SDK class also
 * offers add, addHole, geodesic, visible and clickable.
 */
public final class PolygonOptions {
    final List<LatLng> points = new ArrayList<>();
    int strokeColor = 0xff000000, fillColor;
    float strokeWidth = 10, zIndex;

    public PolygonOptions addAll(Iterable<LatLng> points) {
        for (LatLng p : points) {
            this.points.add(p);
        }
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    public PolygonOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public PolygonOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}

// Stand-in for the Google Maps SDK (not served): what a new polyline starts with (SDK defaults).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Only these options exist here. The SDK class also offers add, geodesic, visible, clickable and
 * line caps.
 */
public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();
    int color = 0xff000000;
    float width = 10, zIndex;
    List<PatternItem> pattern;

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng p : points) {
            this.points.add(p);
        }
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions pattern(List<PatternItem> pattern) {
        this.pattern = pattern;
        return this;
    }

    public PolylineOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}

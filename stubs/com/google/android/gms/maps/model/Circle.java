// Stand-in for the Google Maps SDK (not served): a circle's state (radius in metres).
package com.google.android.gms.maps.model;

import java.util.Set;

/**
 * Fixed once built, unlike the SDK's Circle, which has setters.
 */
public final class Circle extends Drawn {
    private final LatLng center;
    private final double radius;
    private final int strokeColor, fillColor;
    private final float strokeWidth;

    /** GoogleMap.addCircle makes it; map is what the map holds. */
    public Circle(CircleOptions o, Set<Object> map) {
        super("ci", map);
        center = o.center;
        radius = o.radius;
        strokeColor = o.strokeColor;
        fillColor = o.fillColor;
        strokeWidth = o.strokeWidth;
        add("center=" + center + " radius=" + radius + "m stroke=#" + Integer.toHexString(strokeColor)
                + " strokeWidth=" + strokeWidth + " fill=#" + Integer.toHexString(fillColor));
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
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
}

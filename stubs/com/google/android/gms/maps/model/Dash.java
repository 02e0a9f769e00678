// Stand-in for the Google Maps SDK (not served): a dash of a stroke pattern, length in pixels.
package com.google.android.gms.maps.model;

public final class Dash extends PatternItem {
    public Dash(float length) {
        super("Dash " + length);
    }
}

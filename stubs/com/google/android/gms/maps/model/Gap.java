// Stand-in for the Google Maps SDK (not served): a gap of a stroke pattern, length in pixels.
package com.google.android.gms.maps.model;

public final class Gap extends PatternItem {
    public Gap(float length) {
        super("Gap " + length);
    }
}

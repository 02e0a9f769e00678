// Stand-in for the Google Maps SDK (not served): a dot of a stroke pattern.
package com.google.android.gms.maps.model;

public final class Dot extends PatternItem {
    public Dot() {
        super("Dot");
    }
}

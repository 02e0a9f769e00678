// Stand-in for the Google Maps SDK (not served): one element of a stroke pattern.
package com.google.android.gms.maps.model;

public class PatternItem {
    final String text; // for the log

    PatternItem(String text) {
        this.text = text;
    }
}

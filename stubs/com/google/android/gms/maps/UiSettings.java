// Stand-in for the Google Maps SDK (not served): the map's UI flags (SDK defaults), changes logged.
package com.google.android.gms.maps;

import android.util.Log;

public final class UiSettings {
    private boolean zoomGestures = true, compass = true, rotateGestures = true, scrollGestures = true, tiltGestures = true;

    UiSettings() {
    }

    private static boolean log(String name, boolean enabled) {
        Log.i("GoogleMap", "UiSettings " + name + "=" + enabled);
        return enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = log("zoomGestures", enabled);
    }

    public boolean isZoomGesturesEnabled() {
        return zoomGestures;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = log("compass", enabled);
    }

    public boolean isCompassEnabled() {
        return compass;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = log("rotateGestures", enabled);
    }

    public boolean isRotateGesturesEnabled() {
        return rotateGestures;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = log("scrollGestures", enabled);
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGestures;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = log("tiltGestures", enabled);
    }

    public boolean isTiltGesturesEnabled() {
        return tiltGestures;
    }

    /**
     * Only logs; no zoom-control state is kept, while the SDK shows or hides its zoom buttons.
     */
    public void setZoomControlsEnabled(boolean enabled) {
        log("zoomControls", enabled);
    }
}

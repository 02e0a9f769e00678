// Stand-in for the Google Maps SDK (not served): a FrameLayout that hands out one GoogleMap and turns taps into map clicks; draws nothing.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    final Handler handler = new Handler(Looper.getMainLooper());
    private GoogleMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, GoogleMapOptions options) {
        super(context);
        Log.i("GoogleMap", "MapView created, mapId=" + (options == null ? null : options.getMapId()));
    }

    /**
     * Like onResume and onPause, this only logs; in the SDK these calls drive the map view and
     * must be forwarded.
     */
    public void onCreate(Bundle savedInstanceState) {
        Log.i("GoogleMap", "MapView onCreate");
    }

    public void onResume() {
        Log.i("GoogleMap", "MapView onResume");
    }

    public void onPause() {
        Log.i("GoogleMap", "MapView onPause");
    }

    /** Drops pending callbacks (camera idle, animations, map ready/loaded) and stops the my-location updates. */
    public void onDestroy() {
        Log.i("GoogleMap", "MapView onDestroy");
        handler.removeCallbacksAndMessages(null);
        if (map != null) {
            map.stopMyLocation((LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE));
        }
    }

    /** Posts onMapReady with this view's one map; the first time, the map's loaded callback is posted after it. */
    public void getMapAsync(OnMapReadyCallback callback) {
        handler.post(() -> {
            boolean first = map == null;
            if (first) {
                map = new GoogleMap(this);
            }
            callback.onMapReady(map);
            if (first) {
                handler.post(map::onLoaded);
            }
        });
    }

    /** ACTION_UP is a tap at its point (no gestures are modelled). */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && map != null) {
            map.onTap(event.getX(), event.getY());
        }
        return true;
    }
}

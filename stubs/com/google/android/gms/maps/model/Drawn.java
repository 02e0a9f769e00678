// Stand-in for the Google Maps SDK (not served): base of what a GoogleMap holds; logs changes while held.
package com.google.android.gms.maps.model;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

abstract class Drawn {
    private static int count;
    final String id;
    private final Set<Object> map;
    private final Map<String, String> shown = new HashMap<>();

    Drawn(String prefix, Set<Object> map) {
        this.id = prefix + count++;
        this.map = map;
    }

    /** Called at the end of the subclass constructor. */
    void add(String state) {
        map.add(this);
        log("added " + state);
    }

    /** Logs a change while held; a property set again to the value last logged is not logged again. */
    void log(String change) {
        int eq = change.indexOf('=');
        if (map.contains(this) && (eq < 0 || !change.equals(shown.put(change.substring(0, eq), change)))) {
            Log.i("GoogleMap", getClass().getSimpleName() + " " + id + " " + change);
        }
    }

    /** Markers of the same map (one info window at a time). */
    Iterable<Object> siblings() {
        return map;
    }

    public void remove() {
        log("removed");
        map.remove(this);
    }
}

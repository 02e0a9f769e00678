package io.dcloud.feature.weex.map.google.adapter.marker;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.model.Marker;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.weex.map.google.adapter.MapResourceUtils;
import io.dcloud.feature.weex.map.google.adapter.UniGoogleMapView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The page's markers by id. Markers with joinCluster or a clusterId go to the map view's cluster
 * overlay instead; lookups also search the markers that overlay drew.
 */
public class MarkerMgr {

    private UniGoogleMapView mMapView;
    /**
     * Insertion order is the order that lookups search.
     */
    private Map<String, GoogleMapMarker> mMarkers = new LinkedHashMap<String, GoogleMapMarker>();

    public MarkerMgr(UniGoogleMapView mapView) {
        mMapView = mapView;
    }

    /**
     * Replaces the whole set: listed ids are updated in place, new ones created, the rest removed.
     */
    public void setMarkers(JSONArray markers) {
        // Each listed id is moved out of the old set, so whatever remains afterwards is exactly
        // the set to destroy.
        Map<String, GoogleMapMarker> oldMarkers = mMarkers;
        mMarkers = new LinkedHashMap<String, GoogleMapMarker>();
        JSONArray clusterMarkers = new JSONArray();
        if (markers != null) {
            for (int i = 0; i < markers.size(); i++) {
                Object json = markers.get(i);
                if (json instanceof JSONObject) {
                    putMarker((JSONObject) json, oldMarkers, clusterMarkers);
                }
            }
        }
        for (GoogleMapMarker marker : oldMarkers.values()) {
            marker.destroy();
        }
        // Cluster markers are always rebuilt from scratch, unchanged ones included.
        mMapView.clearCluster();
        addCluster(clusterMarkers);
    }

    /**
     * Adds to the current set; a listed id that already exists is updated.
     */
    public void addMarkers(JSONArray markers) {
        JSONArray clusterMarkers = new JSONArray();
        // Unlike setMarkers, this needs a non-null array.
        for (int i = 0; i < markers.size(); i++) {
            Object json = markers.get(i);
            if (json instanceof JSONObject) {
                // Passing mMarkers as oldMarkers removes an existing id and puts it back, which
                // moves it to the end of the order.
                putMarker((JSONObject) json, mMarkers, clusterMarkers);
            }
        }
        // Added to the existing overlay without clearing it.
        addCluster(clusterMarkers);
    }

    /**
     * Updates the marker of json's id taken from oldMarkers, or creates it, and keeps it in
     * mMarkers. Cluster markers are only collected; entries without valid coordinates are skipped.
     */
    private void putMarker(JSONObject json, Map<String, GoogleMapMarker> oldMarkers, JSONArray clusterMarkers) {
        // joinCluster true, or any clusterId key even with a null value, sends the marker to the
        // overlay.
        if (json.getBooleanValue("joinCluster") || json.containsKey("clusterId")) {
            clusterMarkers.add(json);
            return;
        }
        // Entries without a valid position are dropped. Under setMarkers, an old marker with that
        // id is then destroyed.
        if (MapResourceUtils.createLatLng(json) == null) {
            return;
        }
        String id = getMarkerId(json);
        GoogleMapMarker marker = oldMarkers.remove(id);
        if (marker == null) {
            // The same id twice in one array: the later entry updates the earlier marker.
            marker = mMarkers.get(id);
        }
        if (marker != null) {
            marker.updateMarkerOptions(json);
        } else {
            marker = new GoogleMapMarker(json, mMapView, id);
        }
        // Callout and label are set up again for new and updated markers alike.
        marker.initCalloutAndLabel(json);
        mMarkers.put(id, marker);
    }

    /**
     * The map view's addCluster creates the overlay with the default options when none exists.
     */
    private void addCluster(JSONArray clusterMarkers) {
        if (clusterMarkers.size() > 0) {
            mMapView.addCluster(clusterMarkers);
        }
    }

    /**
     * Ids may be numbers or texts.
     */
    public void removeMarkers(JSONArray markerIds) {
        for (int i = 0; i < markerIds.size(); i++) {
            // Ids are compared as text, so 5 and "5" match.
            GoogleMapMarker marker = mMarkers.remove(String.valueOf(markerIds.get(i)));
            if (marker != null) {
                marker.destroy();
            }
        }
        // The same ids go to the cluster overlay as well, whether or not any matched here.
        mMapView.removeCluster(markerIds);
    }

    public void clearMarkers() {
        for (GoogleMapMarker marker : mMarkers.values()) {
            marker.destroy();
        }
        mMarkers.clear();
        mMapView.clearCluster();
    }

    public void translateMarker(JSONObject params, UniJSCallback callback) {
        GoogleMapMarker marker = findMarker(params.get("markerId"));
        if (marker == null) {
            fail(callback);
            return;
        }
        marker.translateMarker(params, callback);
    }

    public void moveAlongMarker(JSONObject params, UniJSCallback callback) {
        GoogleMapMarker marker = findMarker(params.get("markerId"));
        if (marker == null) {
            fail(callback);
            return;
        }
        marker.moveAlongMarker(params, callback);
    }

    private void fail(UniJSCallback callback) {
        if (callback != null) {
            Map<String, String> result = new HashMap<String, String>();
            result.put("type", "fail");
            callback.invoke(result);
        }
    }

    /**
     * Null for the map marker of a label or callout. Those have their own lookups below.
     */
    public GoogleMapMarker getMarker(Marker marker) {
        for (GoogleMapMarker m : allMarkers()) {
            if (marker.equals(m.getRealMarker())) {
                return m;
            }
        }
        return null;
    }

    public GoogleMapMarker getCalloutToWXMarker(Marker marker) {
        for (GoogleMapMarker m : allMarkers()) {
            if (m.getCallout() != null && marker.equals(m.getCallout().getInstance())) {
                return m;
            }
        }
        return null;
    }

    public GoogleMapMarker getLabelToWXMarker(Marker marker) {
        for (GoogleMapMarker m : allMarkers()) {
            if (m.getLabel() != null && marker.equals(m.getLabel().getInstance())) {
                return m;
            }
        }
        return null;
    }

    /**
     * hideCallout leaves ALWAYS callouts shown.
     */
    public void hideMarkerCallout() {
        for (GoogleMapMarker m : allMarkers()) {
            m.hideCallout();
        }
    }

    /**
     * Redraws the callout of that marker, e.g. after its cover view changed.
     */
    public void updateMarkerCallout(String markerId) {
        GoogleMapMarker marker = findMarker(markerId);
        if (marker != null && marker.getCallout() != null) {
            marker.getCallout().update();
        }
    }

    /**
     * Page markers are searched before cluster markers, so a page marker wins when ids clash.
     */
    private GoogleMapMarker findMarker(Object markerId) {
        if (markerId == null) {
            return null;
        }
        String id = String.valueOf(markerId);
        for (GoogleMapMarker m : allMarkers()) {
            if (id.equals(m.getId())) {
                return m;
            }
        }
        return null;
    }

    /**
     * The page's markers, then the lone markers the cluster overlay drew.
     */
    private List<GoogleMapMarker> allMarkers() {
        List<GoogleMapMarker> markers = new ArrayList<GoogleMapMarker>(mMarkers.values());
        // Checked for null, since the map view may return none.
        List<IUniMarker> clusterMarkers = mMapView.getClusterAddMarkers();
        if (clusterMarkers != null) {
            for (IUniMarker m : clusterMarkers) {
                if (m instanceof GoogleMapMarker) {
                    markers.add((GoogleMapMarker) m);
                }
            }
        }
        return markers;
    }

    /**
     * The "id" as text, else the JSON's hashCode, as UniGoogleMapView.addCluster does.
     */
    private String getMarkerId(JSONObject json) {
        // For example, id 12 gives "12". Without an id, equal JSON gives equal ids, while any
        // changed field gives a new id, so the old marker is replaced.
        String id = json.getString("id");
        return id != null ? id : String.valueOf(json.hashCode());
    }
}

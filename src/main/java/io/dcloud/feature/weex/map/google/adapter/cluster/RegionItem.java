/*
 * Holds one cluster member's id, position and marker JSON, fixed at construction, and hands them
 * to the clustering code through the ClusterItem getters.
 */
package io.dcloud.feature.weex.map.google.adapter.cluster;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.model.LatLng;

/**
 * A page marker that joins a cluster.
 */
public class RegionItem implements ClusterItem {
    private String mId;
    private LatLng mPosition;
    private JSONObject mMarker;

    /**
     * Keeps the references as given, with no checks, so a null position or marker reaches the
     * getters unchanged.
     */
    public RegionItem(String id, LatLng position, JSONObject marker) {
        mId = id;
        mPosition = position;
        mMarker = marker;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    @Override
    public JSONObject getMarker() {
        return mMarker;
    }
}

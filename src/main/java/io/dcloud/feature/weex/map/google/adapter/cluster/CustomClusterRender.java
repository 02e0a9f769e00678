package io.dcloud.feature.weex.map.google.adapter.cluster;

import com.alibaba.fastjson.JSONObject;

/**
 * A page marker that names a clusterId: it is drawn, at the cluster's centre, in place of the
 * default marker of that cluster.
 */
public class CustomClusterRender {
    /**
     * The cluster this marker's drawing stands in for. mId is the page marker's own id.
     */
    private String mClusterId;
    private String mId;
    private JSONObject mMarker;

    public CustomClusterRender(String clusterId, String id, JSONObject marker) {
        mClusterId = clusterId;
        mId = id;
        mMarker = marker;
    }

    public String getClusterId() {
        return mClusterId;
    }

    public String getId() {
        return mId;
    }

    public JSONObject getMarker() {
        return mMarker;
    }
}

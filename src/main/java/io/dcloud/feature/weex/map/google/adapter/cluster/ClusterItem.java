package io.dcloud.feature.weex.map.google.adapter.cluster;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.model.LatLng;

/**
 * A point that the cluster overlay groups: its marker id, position and the page's marker JSON.
 */
public interface ClusterItem {
    /**
     * Key of the overlay's item map. A later item with the same id replaces the earlier one.
     */
    String getId();

    LatLng getPosition();

    /**
     * Drawn as is when the item stands alone.
     */
    JSONObject getMarker();
}

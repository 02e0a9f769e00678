package io.dcloud.feature.weex.map.google.adapter.cluster;

import com.google.android.gms.maps.model.Marker;

/**
 * Told when the marker of a cluster of two or more items is tapped.
 */
public interface OnClusterClickListener {
    /**
     * cluster is the tapped group, and marker is the map marker drawn for it.
     */
    void onClick(Marker marker, Cluster cluster);
}

package io.dcloud.feature.weex.map.google.adapter.cluster;

import java.util.List;

/**
 * Told the clusters after each grouping, lone items included; an empty list when there are none.
 */
public interface OnClusterCreateListener {
    /**
     * Each drawn group is one entry, single items as well.
     */
    void onClusterCreate(List<Cluster> clusters);
}

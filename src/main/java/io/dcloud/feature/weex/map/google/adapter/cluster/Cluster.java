package io.dcloud.feature.weex.map.google.adapter.cluster;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

import io.dcloud.feature.weex.map.google.adapter.marker.IUniMarker;

import java.util.ArrayList;
import java.util.List;

/**
 * Items whose screen positions lie within the grid size of the first one. A lone item is a
 * cluster of one.
 */
public class Cluster {
    private int mClusterId;
    private List<ClusterItem> mItems = new ArrayList<ClusterItem>();
    private double mLatitudeSum;
    private double mLongitudeSum;

    // screen point of the first item, the one later items are measured from
    final Point mAnchor;
    // what the overlay drew for this cluster, null until drawn
    IUniMarker mMarker;

    Cluster(int clusterId, Point anchor) {
        mClusterId = clusterId;
        mAnchor = anchor;
    }

    void add(ClusterItem item) {
        mItems.add(item);
        // The sums are kept as items are added, so getCenter needs no loop.
        mLatitudeSum += item.getPosition().latitude;
        mLongitudeSum += item.getPosition().longitude;
    }

    /**
     * Numbered from 1 in grouping order.
     */
    public int getClusterId() {
        return mClusterId;
    }

    public List<ClusterItem> getItems() {
        return mItems;
    }

    /**
     * The mean position of the items.
     */
    public LatLng getCenter() {
        int n = mItems.size();
        // regroup adds an item to every cluster it creates, so n is at least 1 there.
        return new LatLng(mLatitudeSum / n, mLongitudeSum / n);
    }
}

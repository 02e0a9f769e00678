package io.dcloud.feature.weex.map.google.adapter.marker;

import com.google.android.gms.maps.model.Marker;

/**
 * A marker drawn for the page: the map marker behind it, and its removal.
 */
public interface IUniMarker {
    /**
     * MarkerMgr matches tapped markers against this map marker.
     */
    Marker getRealMarker();

    void destroy();
}

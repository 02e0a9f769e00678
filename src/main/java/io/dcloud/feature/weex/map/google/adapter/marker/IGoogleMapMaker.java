package io.dcloud.feature.weex.map.google.adapter.marker;

import com.taobao.weex.WXSDKInstance;

import io.dcloud.feature.weex.map.google.adapter.UniGoogleMapView;

/**
 * What a marker needs from the map that owns it: the page instance and the map view.
 */
public interface IGoogleMapMaker {
    WXSDKInstance getInstance();

    /**
     * Callouts use this to find the page's cover view.
     */
    UniGoogleMapView getGoogleMapView();
}

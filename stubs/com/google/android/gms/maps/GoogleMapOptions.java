// Stand-in for the Google Maps SDK (not served): map options, only the map id is kept.
package com.google.android.gms.maps;

public final class GoogleMapOptions {
    private String mapId;

    public GoogleMapOptions mapId(String mapId) {
        this.mapId = mapId;
        return this;
    }

    public String getMapId() {
        return mapId;
    }
}

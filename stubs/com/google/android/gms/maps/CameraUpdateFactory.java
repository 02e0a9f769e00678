// Stand-in for the Google Maps SDK (not served): builds camera changes; newLatLngBounds fits on the view's size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Unlike the Maps SDK, where these factory methods throw until the SDK is initialized, this stub
 * builds updates at any time.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate((map, c) -> new CameraPosition(c.target, zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate((map, c) -> new CameraPosition(latLng, c.zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((map, c) -> new CameraPosition(latLng, zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate((map, c) -> cameraPosition);
    }

    /** Centre of the bounds (in Mercator) at the largest zoom that fits them in the view minus padding; bearing and tilt 0. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((map, c) -> {
            MapView view = map.view;
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. Most likely, layout has not yet occured for the map view.");
            }
            double west = Projection.x(bounds.southwest.longitude), east = Projection.x(bounds.northeast.longitude);
            if (east < west) {
                east += 1; // crosses the antimeridian
            }
            double north = Projection.y(bounds.northeast.latitude), south = Projection.y(bounds.southwest.latitude);
            double tile = 256 * view.getResources().getDisplayMetrics().density;
            double w = Math.max(1, view.getWidth() - 2 * padding), h = Math.max(1, view.getHeight() - 2 * padding);
            double zoom = Math.min(Math.log(w / (tile * (east - west))), Math.log(h / (tile * (south - north)))) / Math.log(2);
            return new CameraPosition(Projection.latLng((west + east) / 2, (north + south) / 2), (float) Math.min(zoom, 1000), 0, 0);
        });
    }
}

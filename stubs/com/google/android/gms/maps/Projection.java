// Stand-in for the Google Maps SDK (not served): Web Mercator snapshot of the camera on the view's size.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Camera tilt is ignored: points map as if looking straight down, scaled by zoom and turned by
 * bearing. The SDK projection also accounts for tilt, so its visible region can be a trapezoid.
 */
public final class Projection {
    static final double MAX_LAT = 85.05112878;
    private final int width, height;
    private final double world, cx, cy, sin, cos;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.width = width;
        this.height = height;
        world = 256 * density * Math.pow(2, camera.zoom);
        cx = x(camera.target.longitude) * world;
        cy = y(camera.target.latitude) * world;
        double b = Math.toRadians(camera.bearing);
        sin = Math.sin(b);
        cos = Math.cos(b);
    }

    /** Mercator x of a longitude, 0..1 across the world. */
    static double x(double lng) {
        return (lng + 180) / 360;
    }

    /** Mercator y of a latitude, 0 at the north edge to 1 at the south edge. */
    static double y(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    static LatLng latLng(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    public Point toScreenLocation(LatLng location) {
        double dx = x(location.longitude) * world - cx;
        dx -= Math.floor(dx / world + 0.5) * world; // nearest copy of the world
        double dy = y(location.latitude) * world - cy;
        return new Point((int) Math.round(width / 2.0 + dx * cos + dy * sin), (int) Math.round(height / 2.0 - dx * sin + dy * cos));
    }

    public LatLng fromScreenLocation(Point point) {
        double sx = point.x - width / 2.0, sy = point.y - height / 2.0;
        return latLng((cx + sx * cos - sy * sin) / world, (cy + sx * sin + sy * cos) / world);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreenLocation(new Point(0, height)), nearRight = fromScreenLocation(new Point(width, height));
        LatLng farLeft = fromScreenLocation(new Point(0, 0)), farRight = fromScreenLocation(new Point(width, 0));
        LatLngBounds bounds = new LatLngBounds.Builder().include(nearLeft).include(nearRight).include(farLeft).include(farRight).build();
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }
}

// Stand-in for the Google Maps SDK (not served): keeps camera, settings and what would be drawn; draws nothing, logs changes.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PointOfInterest;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMyLocationClickListener {
        void onMyLocationClick(Location location);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnPoiClickListener {
        void onPoiClick(PointOfInterest poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final Set<Object> drawn = new LinkedHashSet<>(); // in the order added
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private float minZoom = 2, maxZoom = 21;
    private boolean buildings = true, traffic, indoor = true, myLocationEnabled, loaded;
    private int mapType = MAP_TYPE_NORMAL;
    private Location myLocation;
    private Runnable animation;
    private final LocationListener locationListener = this::onLocationFix;
    private OnMyLocationChangeListener myLocationChangeListener;
    private OnMyLocationClickListener myLocationClickListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private OnMapClickListener mapClickListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnPoiClickListener poiClickListener;
    private OnMarkerClickListener markerClickListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    private static void log(String msg) {
        Log.i("GoogleMap", msg);
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
        myLocationClickListener = listener;
    }

    /** Called once the map has loaded; when set after that, called at once (as the SDK). */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (loaded && callback != null) {
            callback.onMapLoaded();
        }
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnPoiClickListener(OnPoiClickListener listener) {
        poiClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** MapView: the map has loaded (once, after ready). */
    void onLoaded() {
        loaded = true;
        log("map loaded");
        if (mapLoadedCallback != null) {
            mapLoadedCallback.onMapLoaded();
        }
    }

    // ---- camera

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition target = startMove(update);
        setCamera(target);
        view.handler.post(this::cameraIdle);
    }

    /** The change and then onCameraIdle come 300 ms later; a newer move cancels a running animation. */
    public void animateCamera(CameraUpdate update) {
        CameraPosition target = startMove(update);
        animation = () -> {
            animation = null;
            setCamera(target);
            cameraIdle();
        };
        view.handler.postDelayed(animation, 300);
    }

    private CameraPosition startMove(CameraUpdate update) {
        CameraPosition target = update.change.apply(this, camera);
        if (animation != null) {
            view.handler.removeCallbacks(animation);
            animation = null;
        }
        if (cameraMoveStartedListener != null) {
            cameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        }
        return target;
    }

    private void setCamera(CameraPosition p) {
        float zoom = Math.max(minZoom, Math.min(maxZoom, p.zoom));
        camera = new CameraPosition(p.target, zoom, Math.max(0, Math.min(90, p.tilt)), p.bearing);
        log("camera target=" + camera.target + " zoom=" + camera.zoom + " tilt=" + camera.tilt + " bearing=" + camera.bearing);
    }

    private void cameraIdle() {
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    public void setMinZoomPreference(float zoom) {
        minZoom = zoom;
        maxZoom = Math.max(maxZoom, zoom);
        if (camera.zoom < minZoom) {
            setCamera(camera);
        }
    }

    public void setMaxZoomPreference(float zoom) {
        maxZoom = zoom;
        minZoom = Math.min(minZoom, zoom);
        if (camera.zoom > maxZoom) {
            setCamera(camera);
        }
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), view.getResources().getDisplayMetrics().density);
    }

    // ---- layers and settings

    public void setBuildingsEnabled(boolean enabled) {
        buildings = enabled;
        log("buildings=" + enabled);
    }

    public boolean isBuildingsEnabled() {
        return buildings;
    }

    public void setTrafficEnabled(boolean enabled) {
        traffic = enabled;
        log("traffic=" + enabled);
    }

    public boolean isTrafficEnabled() {
        return traffic;
    }

    public boolean setIndoorEnabled(boolean enabled) {
        indoor = enabled;
        log("indoor=" + enabled);
        // Always reports success, unlike the SDK, which returns false when indoor maps could not
        // be enabled for this map, such as when another map already has them.
        return true;
    }

    public boolean isIndoorEnabled() {
        return indoor;
    }

    public void setMapType(int type) {
        mapType = type;
        log("mapType=" + type);
    }

    public int getMapType() {
        return mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // ---- my location

    /** Needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION (SecurityException otherwise); follows the GPS provider. */
    public void setMyLocationEnabled(boolean enabled) {
        Context context = view.getContext();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (enabled && !myLocationEnabled) {
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
            }
            myLocationEnabled = true;
            log("myLocation layer on");
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener, Looper.getMainLooper());
            Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null) {
                view.handler.post(() -> onLocationFix(last));
            }
        } else if (!enabled && myLocationEnabled) {
            stopMyLocation(manager);
        }
    }

    /** Also used by MapView.onDestroy. */
    void stopMyLocation(LocationManager manager) {
        if (myLocationEnabled) {
            myLocationEnabled = false;
            myLocation = null;
            manager.removeUpdates(locationListener);
            log("myLocation layer off");
        }
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public Location getMyLocation() {
        return myLocation;
    }

    private void onLocationFix(Location location) {
        if (!myLocationEnabled) {
            return;
        }
        myLocation = location;
        log("myLocation dot at " + location.getLatitude() + "," + location.getLongitude());
        if (myLocationChangeListener != null) {
            myLocationChangeListener.onMyLocationChange(location);
        }
    }

    // ---- what would be drawn

    public Marker addMarker(MarkerOptions options) {
        // Unlike the SDK, nothing is rendered: each add method only builds the model object and
        // passes it the drawn set, which getDrawn reads back.
        return new Marker(options, drawn);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options, drawn);
    }

    public Polygon addPolygon(PolygonOptions options) {
        return new Polygon(options, drawn);
    }

    public Circle addCircle(CircleOptions options) {
        return new Circle(options, drawn);
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        return new GroundOverlay(options, drawn);
    }

    public void clear() {
        drawn.clear();
        log("clear");
    }

    /** Not in the SDK: what the map holds now of that type, in the order added (for tests and the example). */
    public <T> List<T> getDrawn(Class<T> type) {
        List<T> list = new ArrayList<>();
        for (Object o : drawn) {
            if (type.isInstance(o)) {
                list.add(type.cast(o));
            }
        }
        return list;
    }

    // ---- taps (from MapView)

    void onTap(float x, float y) {
        Projection projection = getProjection();
        Marker hit = null;
        for (Marker m : getDrawn(Marker.class)) {
            if (m.isVisible() && (hit == null || m.getZIndex() >= hit.getZIndex())) {
                Point s = projection.toScreenLocation(m.getPosition());
                float w = m.getIcon() != null ? m.getIcon().getWidth() : 40, h = m.getIcon() != null ? m.getIcon().getHeight() : 40;
                float left = s.x - m.getAnchorU() * w, top = s.y - m.getAnchorV() * h;
                if (x >= left && x < left + w && y >= top && y < top + h) {
                    hit = m;
                }
            }
        }
        if (hit != null) {
            // When no listener consumes the click, the SDK shows the info window and moves the
            // camera to the marker; this stub only toggles the info window and leaves the camera
            // still.
            if (markerClickListener == null || !markerClickListener.onMarkerClick(hit)) {
                if (hit.isInfoWindowShown()) {
                    hit.hideInfoWindow();
                } else {
                    hit.showInfoWindow();
                }
            }
            return;
        }
        if (myLocationEnabled && myLocation != null) {
            Point s = projection.toScreenLocation(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
            if (Math.hypot(s.x - x, s.y - y) <= 20) {
                if (myLocationClickListener != null) {
                    myLocationClickListener.onMyLocationClick(myLocation);
                }
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }
}

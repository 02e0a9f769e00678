/*
 * Exposes a Google map as a page component: a MapLayout container holds a UniGoogleMapView,
 * component properties such as scale, markers and gesture flags are passed to that view, and
 * script-callable methods report back through callbacks with a map whose "type" is "success" or
 * "fail". The map view is created together with the host view, but the underlying map starts
 * loading only once the page's show animation has ended or the frame is already showing. The map
 * view calls fireEventMapEvent to raise page events, and activity pause, resume and destroy are
 * passed on to it. Showing the user's location depends on runtime location permission, which is
 * requested when needed.
 */
package io.dcloud.feature.weex.map.google.component;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.component.WXComponent;

import io.dcloud.common.adapter.util.PermissionUtil;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.dom.UniCSSConstants;
import io.dcloud.feature.uniapp.layout.UniContentBoxMeasurement;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;
import io.dcloud.feature.uniapp.ui.component.UniVContainer;
import io.dcloud.feature.uniapp.utils.UniViewUtils;
import io.dcloud.feature.weex.adapter.IWeexMap;
import io.dcloud.feature.weex.extend.DCCoverViewComponent;
import io.dcloud.feature.weex.extend.IDCCoverViewUpdate;
import io.dcloud.feature.weex.map.google.adapter.MapResourceUtils;
import io.dcloud.feature.weex.map.google.adapter.UniGoogleMapView;
import io.dcloud.feature.weex.map.google.ui.MapLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Through IDCCoverViewUpdate, update passes cover-view changes to the marker callouts. addChild
 * registers a cover view placed in the "callout" slot with the map view.
 */
public class UniGMapViewComponent extends UniVContainer<FrameLayout> implements IWeexMap, IDCCoverViewUpdate {
    /**
     * Applied in the constructor only when the component's styles carry no backgroundColor of
     * their own.
     */
    private String defBackgroundColor = "#f1f1f1";
    private UniGoogleMapView mMapView;
    /**
     * Request code sent with the location permission request made in requestPermissions.
     */
    private static final int REQUEST_CODE_MAPVIEW = 11224;
    /**
     * Both location permissions are checked as a pair. If either is missing, the whole pair is
     * requested.
     */
    private static String[] permissions = new String[]
            {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Time of construction in milliseconds. The "updated" event reports how long has passed since
     * then.
     */
    private long mLoadTime = 0;
    /**
     * Fallback height in pixels, derived from 150 at the current viewport width. It is used when
     * layout supplies no height.
     */
    private float mDefHeight = 0;

    private FrameLayout mMapContainer;
    /**
     * Set once the show animation ends, so that a map view created afterwards in createMap can
     * start loading straight away.
     */
    private boolean isShowAnimationEnd = false;

    public UniGMapViewComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        // Taken before anything else so that the elapsed time in "updated" covers the whole
        // set-up.
        mLoadTime = System.currentTimeMillis();
        if (!basicComponentData.getStyles().containsKey("backgroundColor")) {
            basicComponentData.getStyles().put("backgroundColor", defBackgroundColor);
        }
        //map组件的默认高度是150，所以需要默认的高度，但是如果是百分比或者是flex，就需要根据外部的尺寸进行动态赋值，所以需要监听高度并进行赋值
        if (!basicComponentData.getStyles().containsKey("flex")) {
            // Computed only when no flex style is present, because a flex-sized map takes its
            // height from its parent instead.
            mDefHeight = UniViewUtils.getRealPxByWidth(150, getInstance().getInstanceViewPortWidthWithFloat());
            setContentBoxMeasurement(new UniContentBoxMeasurement() {
                @Override
                public void measureInternal(float width, float height, int widthMeasureMode, int heightMeasureMode) {
                    // mMeasureHeight is the height layout uses. An undefined height takes
                    // mDefHeight, while a measured height such as 300 passes through unchanged.
                    mMeasureHeight = UniCSSConstants.isUndefined(height) ? mDefHeight : height;
                }

                @Override
                public void layoutBefore() {

                }

                @Override
                public void layoutAfter(float width, float height) {

                }
            });
        }
        //页面动画结束后加载地图
        getInstance().addFrameViewEventListener(new WXSDKInstance.FrameViewEventListener() {
            @Override
            public void onShowAnimationEnd() {
                // Recorded so that createMap knows it may load at once. If the map view already
                // exists, loading starts here, and the listener then removes itself so this runs
                // only once.
                isShowAnimationEnd = true;
                if (mMapView != null) {
                    mMapView.getGoogleMapAsync();
                }
                getInstance().removeFrameViewEventListener(this);
            }
        });
    }


    @Override
    protected FrameLayout initComponentHostView(Context context) {
        // The container has to exist before createMap is called, because createMap does nothing
        // while it is null.
        mMapContainer = new MapLayout(context);
        createMap();
        return mMapContainer;
    }

    private void createMap() {
        if (mMapContainer != null) {
            //当mapContainer存在子元素时，地图需要添加在子元素之前
            int childIndex = -1;
            // Index -1 appends the map, while index 0 puts it first. In a FrameLayout, earlier
            // children draw underneath later ones, so existing children stay on top of the map.
            if (mMapContainer.getChildCount() > 0) {
                childIndex = 0;
            }
            // A non-empty layerStyle attribute becomes the Google map ID in the options the view
            // is built with.
            if (getAttrs().containsKey("layerStyle")) {
                String layerStyle = getAttrs().get("layerStyle").toString();
                if (!PdrUtil.isEmpty(layerStyle)) {
                    GoogleMapOptions options = new GoogleMapOptions().mapId(layerStyle);
                    mMapView = new UniGoogleMapView(getContext(), options, this);
                }
            }
            // Covers both a missing layerStyle and an empty one, so mMapView is never null after
            // this point.
            if (mMapView == null) {
                mMapView = new UniGoogleMapView(getContext(), this);
            }
            mMapContainer.addView(mMapView, childIndex, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // The starting centre comes from the latitude and longitude attributes and is set
            // without animation.
            mMapView.setCenter(getAttrs().get("latitude"), getAttrs().get("longitude"), false);
            // Loading starts here only when the page is already visible. Otherwise the listener
            // registered in the constructor starts it later.
            if (isShowAnimationEnd || getInstance().isFrameViewShow()) {
                if (mMapView != null) {
                    mMapView.getGoogleMapAsync();
                }
            }
        }
    }

    @Override
    public void updateAttrs(Map<String, Object> newAttrs) {
        super.updateAttrs(newAttrs);
        // Both coordinates are read from the merged attributes, so changing only latitude keeps
        // the current longitude.
        if (newAttrs.containsKey("longitude") || newAttrs.containsKey("latitude")) {
            if (mMapView != null) {
                mMapView.setCenter(getAttrs().get("latitude"), getAttrs().get("longitude"), false);
            }
        }
    }

    /**
     * Each property setter below does nothing until the map view exists.
     */
    @UniComponentProp(name = "scale")
    public void setScale(float scale) {
        if (mMapView != null) {
            mMapView.setZoomLevel(scale);
        }
    }

    @UniComponentProp(name = "minScale")
    public void setMinScale(String minScale) {
        if (mMapView != null) {
            mMapView.setMinZoom(minScale);
        }
    }

    @UniComponentProp(name = "maxScale")
    public void setMaxScale(String maxScale) {
        if (mMapView != null) {
            mMapView.setMaxZoom(maxScale);
        }
    }

    @UniComponentProp(name = "markers")
    public void setMarkers(JSONArray markers) {
        if (mMapView != null) {
            mMapView.setMarkers(markers);
        }
    }

    @UniComponentProp(name = "polyline")
    public void setPolyline(final JSONArray polylines) throws Exception {
        if (mMapView != null) {
            mMapView.setPolyline(polylines);
        }
    }

    @UniComponentProp(name = "circles")
    public void setCircles(final JSONArray circles) throws Exception {
        if (mMapView != null) {
            mMapView.setCircles(circles);
        }
    }

    @UniComponentProp(name = "controls")
    public void setControls(final JSONArray controls) throws Exception {
        if (mMapView != null) {
            mMapView.setControls(controls);
        }
    }

    @UniComponentProp(name = "includePoints")
    public void setincludePoints(JSONArray points) {
        if (mMapView != null) {
            // The property form of includePoints uses zero padding, whereas the includePoints
            // script method defaults to 20.
            mMapView.setincludePoints(points, 0);
        }
    }

    @UniComponentProp(name = "showLocation")
    public void showMyLocation(boolean show) {
        if (mMapView != null) {
            // Location display is switched off whenever show is false or permission is not yet
            // granted. After permission is granted, the callback in requestPermissions calls this
            // again with true.
            if (show && requestPermissions()) {
                mMapView.setMyLocation(show);
            } else {
                mMapView.setMyLocation(false);
            }
        }
    }


    @UniComponentProp(name = "polygons")
    public void setPolygon(final JSONArray polygons) {
        if (mMapView != null) {
            mMapView.setPolygon(polygons);
        }
    }

    @UniComponentProp(name = "rotate")
    public void setRotate(float rotate) {
        if (mMapView != null) {
            mMapView.setRotate(rotate);
        }
    }

    @UniComponentProp(name = "skew")
    public void setSkew(float skew) {
        if (mMapView != null) {
            // The skew property is applied as the camera tilt.
            mMapView.setTilt(skew);
        }
    }

    @UniComponentProp(name = "enable3D")
    public void setEnable3D(boolean enable3D) {
        if (mMapView != null) {
            // This makes the same call as enableBuilding, so whichever of the two properties is
            // applied last decides.
            mMapView.setBuildingsEnabled(enable3D);
        }
    }

    @UniComponentProp(name = "showCompass")
    public void setCompass(boolean showCompass) {
        if (mMapView != null) {
            mMapView.setCompassEnabled(showCompass);
        }
    }

    @UniComponentProp(name = "showScale")
    public void showScale(boolean scale) {
        if (mMapView != null) {
            mMapView.setScaleControlsEnabled(scale);
        }
    }

    /**
     * 3D 手势移动
     */
    @UniComponentProp(name = "enableOverlooking")
    public void setOverLookingEnable(boolean enable) {
        if (mMapView != null) {
            mMapView.setTiltGesturesEnabled(enable);
        }
    }

    @UniComponentProp(name = "enableZoom")
    public void setZoomEnable(boolean zoomEnable) {
        if (mMapView != null) {
            mMapView.setZoomEnable(zoomEnable);
        }
    }

    @UniComponentProp(name = "enableScroll")
    public void setScrollEnable(boolean enableScroll) {
        if (mMapView != null) {
            mMapView.setScrollGesturesEnabled(enableScroll);
        }
    }

    @UniComponentProp(name = "enableRotate")
    public void setRotateEnable(boolean enableRotate) {
        if (mMapView != null) {
            mMapView.setRotateGesturesEnabled(enableRotate);
        }
    }

    @UniComponentProp(name = "enablePoi")
    public void setEnablePoi(boolean enablePoi) {
    }

    @UniComponentProp(name = "enableSatellite")
    public void setEnableSatellite(boolean enableSatellite) {
        if (mMapView != null) {
            mMapView.setEnableSatellite(enableSatellite);
        }
    }

    @UniComponentProp(name = "enableTraffic")
    public void setEnableTraffic(boolean enableTraffic) {
        if (mMapView != null) {
            mMapView.setEnableTraffic(enableTraffic);
        }
    }

    @UniComponentProp(name = "enableBuilding")
    public void setEnableBuilding(boolean isEnable) {
        if (mMapView != null) {
            mMapView.setBuildingsEnabled(isEnable);
        }
    }

    @UniComponentProp(name = "setting")
    public void setSetting(JSONObject settings) {
        if (mMapView != null) {
            mMapView.setSetting(settings);
        }
    }

    @UniComponentProp(name = "enableIndoorMap")
    public void setEnableIndoorMap(boolean indoorMap) {
        if (mMapView != null) {
            mMapView.setEnableIndoorMap(indoorMap);
        }
    }


    @UniJSMethod
    public void openMapApp(final JSONObject options, final UniJSCallback callback) {
        // Every path, including a thrown exception, invokes the callback once with either
        // "success" or "fail".
        Map<String, Object> result = new HashMap<>();
        try {
            StringBuilder uriStr = new StringBuilder();
            uriStr.append("google.navigation:q=");
            // fastjson's getDoubleValue returns 0 for a missing key, so an absent coordinate
            // counts the same as a coordinate of 0.
            double latitude = options.getDoubleValue("latitude");
            double longitude = options.getDoubleValue("longitude");
            // A value of exactly 0 in either coordinate switches to the destination text. For
            // example, a latitude of 0 with a longitude of 30 uses the destination.
            if (latitude == 0 || longitude == 0) {
                String destination = options.getString("destination");
                if (PdrUtil.isEmpty(destination)) {
                    result.put("type", "fail");
                    if (callback != null) {
                        callback.invoke(result);
                    }
                    return;
                }
                uriStr.append(destination);
            } else {
                // For example, latitude 48.85 and longitude 2.35 give the URI
                // google.navigation:q=48.85,2.35.
                uriStr.append(latitude).append(",").append(longitude);
            }
            Uri uri = Uri.parse(uriStr.toString());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The intent is restricted to the Google Maps package. If no activity handles it,
            // startActivity throws and the catch reports "fail".
            intent.setPackage("com.google.android.apps.maps");
            getInstance().getContext().startActivity(intent);
            result.put("type", "success");
            if (callback != null) {
                callback.invoke(result);
            }
        } catch (Exception e) {
            result.put("type", "fail");
            if (callback != null) {
                callback.invoke(result);
            }
        }
    }

    @UniJSMethod
    public void addVisualLayer(final JSONObject options, final UniJSCallback callback) {

    }

    @UniJSMethod
    public void removeVisualLayer(final JSONObject options, final UniJSCallback callback) {

    }

    @UniJSMethod
    public void getCenterLocation(UniJSCallback callback) {
        Map<String, Object> results = new HashMap<>();
        if (mMapView != null) {
            // A null centre reports "fail" rather than coordinates.
            LatLng latLng = mMapView.getCenterLatLng();
            if (latLng != null) {
                results.put("type", "success");
                results.put("latitude", latLng.latitude);
                results.put("longitude", latLng.longitude);
            } else {
                results.put("type", "fail");
            }
        } else {
            results.put("type", "fail");
        }
        if (callback != null) {
            callback.invoke(results);
        }
    }

    @UniJSMethod
    public void getRegion(UniJSCallback callback) {
        Map<String, Object> results = new HashMap<>();
        if (mMapView != null) {
            LatLngBounds latLngBounds = mMapView.getLatLngBounds();

            if (latLngBounds != null) {
                results.put("type", "success");
                // The corners are put in as the LatLng objects held by the bounds.
                results.put("northeast", latLngBounds.northeast);
                results.put("southwest", latLngBounds.southwest);
            } else {
                results.put("type", "fail");
            }
        } else {
            results.put("type", "fail");
        }
        if (callback != null) {
            callback.invoke(results);
        }
    }

    @UniJSMethod
    public void getScale(UniJSCallback callback) {
        Map<String, Object> results = new HashMap<>();
        if (mMapView != null) {
            float scale = mMapView.getZoom();
            // Only a zoom greater than 0 counts as success, so a zoom of exactly 0 is reported as
            // "fail".
            if (scale > 0) {
                results.put("type", "success");
                results.put("scale", scale);
            } else {
                results.put("type", "fail");
            }
        } else {
            results.put("type", "fail");
        }
        if (callback != null) {
            callback.invoke(results);
        }
    }


    @UniJSMethod
    public void getRotate(UniJSCallback callback) {
        Map<String, Object> results = new HashMap<>();
        if (mMapView != null) {
            float rotate = mMapView.getBearing();
            // A bearing of 0, facing north, is a rotation of 0; only the -1 of a map not yet loaded
            // is reported as fail.
            if (rotate >= 0) {
                results.put("type", "success");
                results.put("rotate", rotate);
            } else {
                results.put("type", "fail");
            }
        } else {
            results.put("type", "fail");
        }
        if (callback != null) {
            callback.invoke(results);
        }
    }


    @UniJSMethod
    public void getSkew(UniJSCallback callback) {
        Map<String, Object> results = new HashMap<>();
        if (mMapView != null) {
            float skew = mMapView.getTilt();
            // A flat map with tilt 0 is a skew of 0; only the not-loaded -1 fails, as in getRotate.
            if (skew >= 0) {
                results.put("type", "success");
                results.put("skew", skew);
            } else {
                results.put("type", "fail");
            }
        } else {
            results.put("type", "fail");
        }
        if (callback != null) {
            callback.invoke(results);
        }
    }

    @UniJSMethod
    public void includePoints(JSONObject options, final UniJSCallback callback) {
        Map<String, Object> results = new HashMap<>();
        // Unlike the includePoints property, this method requires the map to be loaded and reports
        // "fail" until it is.
        if (mMapView != null && mMapView.isLoaded() && options != null) {
            JSONArray pointsJson = options.getJSONArray("points");
            JSONArray padding = options.getJSONArray("padding");
            // Padding defaults to 20. Only the first element of the array is used, so a padding of
            // [30, 10] gives 30.
            int padding_int = 20;
            if (padding != null) {
                padding_int = padding.getIntValue(0);
            }
            mMapView.setincludePoints(pointsJson, padding_int);
            results.put("type", "success");
            // The scale is read immediately after setincludePoints returns.
            results.put("scale", mMapView.getZoom());
        } else {
            results.put("type", "fail");
        }
        if (callback != null) {
            callback.invoke(results);
        }
    }


    @UniJSMethod
    public void moveToLocation(final JSONObject location, final UniJSCallback callback) {
        Map<String, Object> results = new HashMap<>();
        // Without a location the user's own position is used, when the map knows it.
        if (mMapView != null && mMapView.isLoaded()) {
            Location myLocation = mMapView.getMyLocation();
            LatLng toLatLng = MapResourceUtils.createLatLng(location);
            if (toLatLng == null && myLocation != null) {
                toLatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            }
            if (toLatLng != null) {
                // This move is animated, unlike the centring done from attributes.
                mMapView.setCenter(toLatLng, true);
                results.put("type", "success");
            } else {
                results.put("type", "fail");
            }
        } else {
            results.put("type", "fail");
        }
        if (callback != null) {
            callback.invoke(results);
        }
    }


    @UniJSMethod
    public void translateMarker(final JSONObject options, final UniJSCallback callback) {
        // This method and the ones below pass the call straight to the map view, which is created
        // in initComponentHostView.
        mMapView.translateMarker(options, callback);
    }

    @UniJSMethod
    public void moveAlong(final JSONObject options, final UniJSCallback callback) {
        mMapView.moveAlong(options, callback);
    }

    @UniJSMethod
    public void addGroundOverlay(final JSONObject options, final UniJSCallback callback) {
        mMapView.addGroundOverlay(options, callback);
    }

    @UniJSMethod
    public void updateGroundOverlay(final JSONObject options, final UniJSCallback callback) {
        mMapView.updateGroundOverlay(options, callback);
    }

    @UniJSMethod
    public void removeGroundOverlay(final JSONObject options, final UniJSCallback callback) {
        mMapView.removeGroundOverlay(options, callback);
    }

    @UniJSMethod
    public void addMarkers(final JSONObject options, final UniJSCallback callback) {
        mMapView.addMarkers(options, callback);
    }

    @UniJSMethod
    public void initMarkerCluster(final JSONObject options, final UniJSCallback callback) {
        mMapView.initMarkerCluster(options, callback);
    }

    @UniJSMethod
    public void on(final String event, final UniJSCallback callback) {
        mMapView.on(event, callback);
    }

    @UniJSMethod
    public void removeMarkers(final JSONObject options, final UniJSCallback callback) {
        mMapView.removeMarkers(options, callback);
    }


    @Override
    public void onActivityPause() {
        super.onActivityPause();
        // Passing the activity state on keeps the map view's own lifecycle in step with the
        // activity.
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }

    }

    /**
     * Called by the map view to turn map-side happenings into page events. The type string selects
     * how the payload is built.
     */
    public void fireEventMapEvent(String type, Object args) {
        Map<String, Object> params = new HashMap<>();
        switch (type) {
            case "regionchange":
                // regionchange sends its JSONObject as the payload directly. The other event types
                // wrap their argument under "detail".
                if (containsEvent("regionchange") && args instanceof JSONObject) {
                    fireEvent("regionchange", (JSONObject) args);
                }
                break;
            case "anchorpointtap":
                if (containsEvent("anchorpointtap") && args != null) {
                    params.put("detail", args);
                    fireEvent("anchorpointtap", params);
                }
                break;
            case "labeltap":
                if (containsEvent("labeltap")) {
                    if (args != null) {
                        params.put("detail", args);
                    }
                    fireEvent("labeltap", params);
                }
                break;
            case "markertap":
                // markertap and callouttap are fired without checking containsEvent.
                if (args != null) {
                    params.put("detail", args);
                }
                fireEvent("markertap", params);
                break;
            case "tap":
                if (containsEvent("tap")) {
                    if (args != null) {
                        params.put("detail", args);
                    }
                    params.put("type", "tap");
                    fireEvent("tap", params);
                }
                break;
            case "callouttap":
                if (args != null) {
                    params.put("detail", args);
                }
                fireEvent("callouttap", params);
                break;
            case "updated":
                if (containsEvent("updated")) {
                    // The value is the time since construction. For example, a component built at
                    // 1000 ms and updated at 1850 ms reports 850.
                    params.put("timeStamp", System.currentTimeMillis() - mLoadTime);
                    params.put("type", "updated");
                    fireEvent("updated", params);
                }
                break;
            case "poitap":
                if (containsEvent("poitap")) {
                    // For poitap, detail is set even when args is null.
                    params.put("detail", args);
                    fireEvent("poitap", params);
                }
                break;
            case "userlocationchange":
                // Only a Location argument produces this event, carrying its latitude and
                // longitude.
                if (containsEvent("userlocationchange") && args instanceof Location) {
                    Location location = (Location) args;
                    params.put("latitude", location.getLatitude());
                    params.put("longitude", location.getLongitude());
                    fireEvent("userlocationchange", params);
                }
                break;
        }
    }


    /**
     * Returns true only when location may be shown right away. A false result has either started a
     * permission request or found no Activity to request from.
     */
    private boolean requestPermissions() {
        boolean hasPermission = true;
        // Before Android 6.0, permissions are granted at install time, so the result stays true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getContext() != null && getContext() instanceof Activity) {
                Activity activity = (Activity) getContext();
                // When a request is made, the method returns false at once. The grant arrives
                // later through onGranted.
                if (!checkPermissions(activity, permissions)) {
                    PermissionUtil.requestSystemPermissions(activity, permissions, REQUEST_CODE_MAPVIEW, new PermissionUtil.Request() {
                        @Override
                        public void onGranted(String perName) {
                            // The loop runs over the static permissions array rather than perName.
                            // That array holds the fine-location entry exactly once, so
                            // showMyLocation(true) runs once per grant callback and checks the
                            // permissions again.
                            for (int x = 0; x < permissions.length; x++) {
                                if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[x])) {
                                    showMyLocation(true);
                                }
                            }
                        }

                        @Override
                        public void onDenied(String perName) {
                        }
                    });
                    hasPermission = false;
                }
            } else {
                // Without an Activity, no request can be made, so location stays off.
                hasPermission = false;
            }
        }
        return hasPermission;
    }


    /**
     * Returns true for a null or empty array. Otherwise it returns true only if every permission
     * is granted, and it checks all of them without stopping at the first one missing.
     */
    public boolean checkPermissions(Activity activity, String[] permissions) {
        if (permissions != null && permissions.length > 0) {
            boolean result = true;
            for (String permission : permissions) {
                int permissionCheck = ContextCompat.checkSelfPermission(activity, permission);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    result = false;
                    ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                }
            }
            return result;
        } else {
            return true;
        }
    }

    @Override
    public void update(Map params) {
        if (mMapView != null) {
            mMapView.updateMarkerCallout(params);
        }
    }

    @Override
    public void addChild(WXComponent child, int index) {
        super.addChild(child, index);
        if (child instanceof DCCoverViewComponent) {
            if (child.getAttrs() != null && child.getAttrs().containsKey("slot")) {
                // Returns early when the map view has not been created, leaving the child added
                // but not registered as a callout.
                if (mMapView == null) {
                    return;
                }
                Object slot = child.getAttrs().get("slot");
                if (slot != null && slot.equals("callout")) {
                    mMapView.setCoverViewCalloutComponetRef(child.getRef());
                }
            }
        }
    }
}

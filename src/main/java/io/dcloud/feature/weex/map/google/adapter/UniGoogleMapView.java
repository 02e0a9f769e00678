/*
 * Wraps the Google Maps MapView for a uni-app map component. getGoogleMapAsync forwards the
 * MapView lifecycle and requests the map. onMapReady then builds the marker, polyline, polygon,
 * circle, control and ground managers, applies the stored style flags and replays queued work.
 * Many public operations go through postTask, so calls made before the map exists are queued in
 * order and run once it is ready. The plain flag setters instead store a field that setDefStyle
 * reads later. Map callbacks become JSON events fired through the component, and a ClusterOverlay
 * created on demand handles marker clustering and its listeners.
 */
package io.dcloud.feature.weex.map.google.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PointOfInterest;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.utils.WXUtils;
import com.taobao.weex.utils.WXViewUtils;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.utils.UniLogUtils;
import io.dcloud.feature.uniapp.utils.UniUtils;
import io.dcloud.feature.weex.map.google.adapter.circle.CircleMgr;
import io.dcloud.feature.weex.map.google.adapter.cluster.Cluster;
import io.dcloud.feature.weex.map.google.adapter.cluster.ClusterItem;
import io.dcloud.feature.weex.map.google.adapter.cluster.ClusterOverlay;
import io.dcloud.feature.weex.map.google.adapter.cluster.CustomClusterRender;
import io.dcloud.feature.weex.map.google.adapter.cluster.OnClusterClickListener;
import io.dcloud.feature.weex.map.google.adapter.cluster.OnClusterCreateListener;
import io.dcloud.feature.weex.map.google.adapter.cluster.RegionItem;
import io.dcloud.feature.weex.map.google.adapter.control.ControlMgr;
import io.dcloud.feature.weex.map.google.adapter.ground.GroundMgr;
import io.dcloud.feature.weex.map.google.adapter.marker.GoogleMapMarker;
import io.dcloud.feature.weex.map.google.adapter.marker.IGoogleMapMaker;
import io.dcloud.feature.weex.map.google.adapter.marker.IUniMarker;
import io.dcloud.feature.weex.map.google.adapter.marker.MarkerMgr;
import io.dcloud.feature.weex.map.google.adapter.polygon.PolygonMgr;
import io.dcloud.feature.weex.map.google.adapter.polyline.PolylineMgr;
import io.dcloud.feature.weex.map.google.component.UniGMapViewComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>描述：谷歌地图view</p>
 */
public class UniGoogleMapView extends MapView implements OnMapReadyCallback, GoogleMap.OnMyLocationChangeListener, GoogleMap.OnMyLocationClickListener, GoogleMap.OnMapLoadedCallback, GoogleMap.OnMapClickListener,
        GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnPoiClickListener, GoogleMap.OnMarkerClickListener,
        IGoogleMapMaker {

    /**
     * Tag for the debug log written when a pending task is replayed.
     */
    private String TAG = "UniGoogleMapView";
    /**
     * Receives every fired map event and supplies the instance and ref. It is set to null in
     * onDestroy, which is why the callbacks check it before firing.
     */
    private UniGMapViewComponent mComponent;
    /**
     * Null until onMapReady assigns it. postTask, isLoaded, the getters and the direct flag
     * setters all test it to decide whether to act now or defer.
     */
    private GoogleMap mGoogleMap;
    /**
     * Created lazily by createClusterOverlay, reached from initMarkerCluster or addCluster. While
     * it is null, the cluster methods do nothing or return empty or null results.
     */
    private ClusterOverlay mClusterOverlay;

    //标识是否已销毁，销毁后地图初始化完成时不再进行设置
    private boolean isDestroy = false;

    /**
     * Passes the map options to MapView. The map itself is not requested until getGoogleMapAsync
     * is called.
     */
    public UniGoogleMapView(Context context, GoogleMapOptions googleMapOptions, UniGMapViewComponent c) {
        super(context, googleMapOptions);
        mComponent = c;
        // Field initializers run before the constructor body, so isMapLoaded already exists here
        // even though it is declared lower in the class.
        isMapLoaded.set(false);
    }


    /**
     * Same as the other constructor, but MapView is built without explicit options.
     */
    public UniGoogleMapView(Context context, UniGMapViewComponent c) {
        super(context);
        mComponent = c;
        isMapLoaded.set(false);

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // If onDestroy ran before the asynchronous map arrived, setup is skipped entirely. The
        // pending queue was already cleared there, so nothing queued runs.
        if (isDestroy) {
            return;
        }
        //设置地图
        this.mGoogleMap = googleMap;
        //实例具体属性
        markerMgr = new MarkerMgr(this);
        // mGoogleMap is assigned before the managers and setDefStyle run, because setDefStyle
        // reads the field directly. ControlMgr casts the parent to FrameLayout, so the view must
        // already sit in a FrameLayout when the map becomes ready. getInstance and getRef need a
        // live component at this point.
        polylineMgr = new PolylineMgr(googleMap, getInstance());
        polygonMgr = new PolygonMgr(googleMap, getInstance());
        circleMgr = new CircleMgr(googleMap, getInstance());
        //控制控件要添加到父容器中，所以需要传入父容器
        controlMgr = new ControlMgr(googleMap, getInstance(), getRef(), (FrameLayout) getParent());
        groundMgr = new GroundMgr(googleMap, getInstance());

        //设置默认样式
        setDefStyle(googleMap);

        //执行等待中地任务
        while (!mPendingTasks.isEmpty()) {
            // Tasks are replayed in FIFO order only after every manager exists and the default
            // style is applied. A queued setMinZoom therefore overrides the default minimum of 3,
            // and queued setMarkers calls find markerMgr non-null. A task that posts another task
            // runs it immediately, because mGoogleMap is already set.
            MapOperationTask task = mPendingTasks.poll();
            if (task != null) {
                // The log shows the task's default toString, which for these anonymous classes
                // names the class, not the operation.
                UniLogUtils.d(TAG, "Exec pending task " + task.toString());
                task.execute(googleMap);
            }
        }

    }

    /**
     * 1x1的透明位图，在getGoogleMapAsync中创建，销毁时回收
     */
    private Bitmap transparentBitmap;

    /**
     * Returns null before getGoogleMapAsync runs. After onDestroy it returns a recycled bitmap,
     * which Android does not allow to be drawn.
     */
    public Bitmap getTransparentBitmap() {
        return transparentBitmap;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Queued tasks are dropped here, so work posted before the map became ready never runs
        // once the view is destroyed.
        mPendingTasks.clear();
        // This flag makes a late onMapReady return early. Nulling mComponent makes the event
        // callbacks return without firing.
        isDestroy = true;
        mComponent = null;
        if (mGoogleMap != null) {
            // Removes all markers, shapes and overlays the managers drew on the map.
            mGoogleMap.clear();
        }
        if (transparentBitmap != null) {
            transparentBitmap.recycle();
        }
    }

    /**
     * Must be called once to start the map. Until onMapReady runs, isLoaded is false and postTask
     * only queues.
     */
    public void getGoogleMapAsync() {
        // Creating the bitmap here means getTransparentBitmap is non-null only after this call.
        transparentBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // MapView requires its host to forward lifecycle calls. It gets onCreate with an empty
        // bundle, since there is no saved state, and then onResume, before the map is requested
        // with this view as the OnMapReadyCallback.
        onCreate(Bundle.EMPTY);
        onResume();
        getMapAsync(this);

    }

    /**
     * These flags hold the requested map settings. Each direct setter updates its flag and applies
     * it at once when the map exists; otherwise setDefStyle applies all of them in onMapReady.
     * Defaults: zoom, scroll and 3D buildings on; compass, rotate, tilt, satellite, traffic and
     * indoor off.
     */
    private boolean isZoomEnable = true;
    private boolean isBuilding3D = true;
    private boolean isCompassEnable = false;
    private boolean isScrollEnable = true;
    private boolean isRotateEnable = false;
    private boolean isOverLookingEnable = false;
    private boolean isEnableSatellite = false;
    private boolean isEnableTraffic = false;
    private boolean isShowScale = false;
    private boolean isEnableIndoorMap = false;

    /**
     * Runs once from onMapReady, after mGoogleMap is set, to push the stored flags and the default
     * zoom range onto the fresh map and to register this view as the map's listener.
     */
    private void setDefStyle(GoogleMap googleMap) {
        // Default zoom range 3 to 20. Queued setMinZoom or setMaxZoom tasks run after this and
        // replace it.
        googleMap.setMaxZoomPreference(20);
        googleMap.setMinZoomPreference(3);
        googleMap.setBuildingsEnabled(isBuilding3D);
        // Applies mZoomLevel without animation: 16 by default, or the last value given to
        // setZoomLevel.
        googleMap.moveCamera(CameraUpdateFactory.zoomTo(mZoomLevel));
        // Goes through the field rather than the parameter. Both are the same object only because
        // onMapReady assigns the field first.
        mGoogleMap.setTrafficEnabled(isEnableTraffic);
        // Kept in mUiSettings. The later flag setters fetch the settings from the map again
        // instead.
        mUiSettings = googleMap.getUiSettings();
        // 启用或禁用地图的放大/缩小手势。
        mUiSettings.setZoomGesturesEnabled(isZoomEnable);
        // 设置地图上指南针控件的启用状态。启用后，如果地图的方向或倾斜度与默认值不同，则该控件会出现在地图上。
        mUiSettings.setCompassEnabled(isCompassEnable);
        // 启用或禁用围绕地图中心的地图旋转手势。
        mUiSettings.setRotateGesturesEnabled(isRotateEnable);
        // 启用/禁用地图中心的平移手势
        mUiSettings.setScrollGesturesEnabled(isScrollEnable);
        // 设置是否启用或禁用地图中心周围的地图倾斜手势。
        mUiSettings.setTiltGesturesEnabled(isOverLookingEnable);
        // 设置是否显示放大/缩小控件
        mUiSettings.setZoomControlsEnabled(isShowScale);
        //设置是否启用室内地图
        googleMap.setIndoorEnabled(isEnableIndoorMap);
        // Only two map types are used: satellite when the flag is set, normal otherwise.
        if (isEnableSatellite) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        } else {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }


        //设置地图回调
        googleMap.setOnMapLoadedCallback(this);
        // Registered after markerMgr exists, so onMarkerClick can dereference it. The my-location
        // listeners are not set here; setMyLocation adds them.
        googleMap.setOnMapClickListener(this);
        googleMap.setOnCameraMoveStartedListener(this);
        googleMap.setOnCameraIdleListener(this);
        googleMap.setOnPoiClickListener(this);
        googleMap.setOnMarkerClickListener(this);
    }

    /**
     * 是否加载完成
     *
     * @return
     */
    public boolean isLoaded() {
        // True as soon as onMapReady stores the map, which is earlier than onMapLoaded. The event
        // gates use isMapLoaded, not this.
        return mGoogleMap != null;
    }


    /**
     * Camera zoom shared by several paths: the initial value applied in setDefStyle, updated by
     * setZoomLevel, and overwritten by onCameraMoveStarted with the zoom at the start of each move
     * so onCameraIdle can tell scaling from dragging.
     */
    private float mZoomLevel = 16;

    /**
     * Coordinates are converted only when the task runs. If MapResourceUtils.createLatLng returns
     * null, the camera is left unchanged. isAnimate chooses an animated or instant camera move.
     */
    public void setCenter(Object latitude, Object longitude, boolean isAnimate) {
        postTask(new MapOperationTask() {
            @Override
            public void execute(GoogleMap googleMap) {
                LatLng latLng = MapResourceUtils.createLatLng(latitude, longitude);
                if (latLng == null) {
                    return;
                }

                if (isAnimate) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                } else {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                }
            }
        });
    }

    /**
     * A null LatLng is checked at execution time and ignored.
     */
    public void setCenter(LatLng latLng, boolean isAnimate) {
        postTask(new MapOperationTask() {
            @Override
            public void execute(GoogleMap googleMap) {
                if (latLng == null) {
                    return;
                }
                if (isAnimate) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                } else {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                }
            }
        });
    }


    /**
     * Pattern shared by the direct flag setters: store the flag, and touch the map only if it
     * exists. Before that, setDefStyle applies the stored value, so these calls are never queued.
     */
    public void setZoomEnable(boolean isZoomEnable) {
        this.isZoomEnable = isZoomEnable;
        if (mGoogleMap != null) {
            //启用或禁用缩放手势
            mGoogleMap.getUiSettings().setZoomGesturesEnabled(this.isZoomEnable);
        }
    }

    /**
     * Not queued. Before the map is ready the value only waits for setDefStyle; afterwards the
     * camera jumps to the zoom without animation. A later gesture replaces mZoomLevel with the
     * gesture's starting zoom.
     */
    public void setZoomLevel(float zoom) {
        this.mZoomLevel = zoom;
        if (mGoogleMap != null) {
            mGoogleMap.moveCamera(CameraUpdateFactory.zoomTo(this.mZoomLevel));
        }
    }
    /**
     * The string is parsed with WXUtils.getFloat only when the task runs. If it is queued, it
     * still overrides the default minimum of 3, since setDefStyle runs before the queue is
     * drained.
     */
    public void setMinZoom(String s) {
        postTask(new MapOperationTask() {
            @Override
            public void execute(GoogleMap googleMap) {
                googleMap.setMinZoomPreference(WXUtils.getFloat(s));
            }
        });
    }

    /**
     * Same as setMinZoom, but replaces the default maximum of 20.
     */
    public void setMaxZoom(String s) {
        postTask(new MapOperationTask() {
            @Override
            public void execute(GoogleMap googleMap) {
                googleMap.setMaxZoomPreference(WXUtils.getFloat(s));
            }
        });
    }

    /**
     * Created in onMapReady before any task executes, so it is non-null inside every postTask
     * body. Methods that run outside postTask must check it themselves.
     */
    private MarkerMgr markerMgr;

    public void setMarkers(JSONArray markers) {
        postTask(new MapOperationTask() {
            @Override
            public void execute(GoogleMap googleMap) {
                // Replaces the marker set through MarkerMgr.
                markerMgr.setMarkers(markers);
            }
        });
    }

    /**
     * The callback is passed to MarkerMgr unchanged; reporting its result is MarkerMgr's job.
     */
    public void translateMarker(JSONObject params, UniJSCallback callback) {
        postTask(new MapOperationTask() {
            @Override
            public void execute(GoogleMap googleMap) {
                markerMgr.translateMarker(params, callback);
            }
        });
    }


    /**
     * Owns the polylines drawn on the map; built in onMapReady with the map and the instance.
     */
    private PolylineMgr polylineMgr;

    public void setPolyline(JSONArray polyline) throws Exception {
        postTask(new MapOperationTask() {
            @Override
            public void execute(GoogleMap googleMap) {
                polylineMgr.setPolyline(polyline);
            }
        });
    }

    /**
     * Owns the map's circles; built in onMapReady.
     */
    private CircleMgr circleMgr;

    public void setCircles(JSONArray circles) throws Exception {
        postTask(new MapOperationTask() {
            @Override
            public void execute(GoogleMap googleMap) {
                circleMgr.setCircles(circles);
            }
        });
    }

    /**
     * Holds the on-screen controls, which live in the parent FrameLayout rather than on the map.
     */
    private ControlMgr controlMgr;

    public void setControls(JSONArray controls) throws Exception {
        postTask(new MapOperationTask() {
            @Override
            public void execute(GoogleMap googleMap) {
                controlMgr.setControls(controls);
            }
        });
    }


    /**
     * Owns the map's polygons; built in onMapReady.
     */
    private PolygonMgr polygonMgr;

    public void setPolygon(JSONArray polygon) {
        postTask(new MapOperationTask() {
            @Override
            public void execute(GoogleMap googleMap) {
                polygonMgr.setPolygon(polygon);
            }
        });
    }


    /**
     * Handles adding, updating and removing ground overlays; created in onMapReady.
     */
    private GroundMgr groundMgr;

    public void setRotate(float rotate) {
        postTask(new MapOperationTask() {
            @Override
            public void execute(GoogleMap googleMap) {
                // The camera is read when the task runs, so only the bearing changes. Example:
                // with zoom 15 and tilt 30, setRotate(90) gives bearing 90, zoom 15 and tilt 30 at
                // the same target, moved without animation.
                CameraPosition cameraPos = googleMap.getCameraPosition();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                        new CameraPosition.Builder()
                                .bearing(rotate)
                                .target(cameraPos.target)
                                .tilt(cameraPos.tilt)
                                .zoom(cameraPos.zoom)
                                .build()
                ));
            }
        });
    }

    /**
     * 设置地图倾斜角度。
     *
     * @param skew 倾斜角度
     */
    public void setTilt(float skew) {
        postTask(new MapOperationTask() {
            @Override
            public void execute(GoogleMap googleMap) {
                // Same rebuild as setRotate, but the tilt is replaced and the current bearing,
                // target and zoom are kept.
                CameraPosition cameraPos = googleMap.getCameraPosition();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                        new CameraPosition.Builder()
                                .bearing(cameraPos.bearing)
                                .target(cameraPos.target)
                                .tilt(skew)
                                .zoom(cameraPos.zoom)
                                .build()
                ));
            }
        });
    }

    /**
     * Snapshot of the map's UiSettings taken in setDefStyle.
     */
    private UiSettings mUiSettings;

    public void setCompassEnabled(boolean isCompassEnable) {
        this.isCompassEnable = isCompassEnable;
        if (mGoogleMap != null) {
            //设置是否显示指南针，
            mGoogleMap.getUiSettings().setCompassEnabled(this.isCompassEnable);
        }
    }

    /**
     * Switches between satellite and normal only; no other map type can be chosen here.
     */
    public void setEnableSatellite(boolean isEnableSatellite) {
        this.isEnableSatellite = isEnableSatellite;
        if (mGoogleMap != null) {
            if (isEnableSatellite) {
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            } else {
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        }
    }

    /**
     * Stored flag and immediate effect, as with the other direct setters.
     */
    public void setEnableTraffic(boolean isEnableTraffic) {
        this.isEnableTraffic = isEnableTraffic;
        if (mGoogleMap != null) {
            mGoogleMap.setTrafficEnabled(isEnableTraffic);
        }
    }

    /**
     * Controls panning. It is stored as isScrollEnable so setDefStyle can apply it if the map is
     * not ready yet.
     */
    public void setScrollGesturesEnabled(boolean bEnabled) {
        isScrollEnable = bEnabled;
        if (mGoogleMap != null) {

            mGoogleMap.getUiSettings().setScrollGesturesEnabled(bEnabled);
        }
    }

    public void setRotateGesturesEnabled(boolean bEnabled) {
        isRotateEnable = bEnabled;
        if (mGoogleMap != null) {
            mGoogleMap.getUiSettings().setRotateGesturesEnabled(bEnabled);
        }
    }

    /**
     * Tilt gestures are kept under the name isOverLookingEnable, which setSetting fills from the
     * enableOverlooking key.
     */
    public void setTiltGesturesEnabled(boolean bEnabled) {
        isOverLookingEnable = bEnabled;
        if (mGoogleMap != null) {
            mGoogleMap.getUiSettings().setTiltGesturesEnabled(bEnabled);
        }
    }


    public void setBuildingsEnabled(boolean isEnable) {
        isBuilding3D = isEnable;
        if (mGoogleMap != null) {
            mGoogleMap.setBuildingsEnabled(isBuilding3D);
        }

    }

    public void setEnableIndoorMap(boolean isEnable) {
        isEnableIndoorMap = isEnable;
        if (mGoogleMap != null) {
            mGoogleMap.setIndoorEnabled(isEnable);
        }
    }

    /**
     * Queued like the overlay calls. Enabling turns on the location layer and routes its change
     * and click callbacks here. Disabling only turns the layer off; listeners added earlier stay
     * registered.
     */
    public void setMyLocation(boolean isEnable) {
        postTask(new MapOperationTask() {
            @Override
            public void execute(GoogleMap googleMap) {
                googleMap.setMyLocationEnabled(isEnable);
                //启用时添加定位变化和定位点击监听
                if (isEnable) {
                    googleMap.setOnMyLocationChangeListener(UniGoogleMapView.this);
                    googleMap.setOnMyLocationClickListener(UniGoogleMapView.this);
                }
            }
        });


    }


    /**
     * Deferred until the map is ready. GroundMgr builds the overlay from ops and reports through
     * the callback.
     */
    public void addGroundOverlay(JSONObject ops, UniJSCallback callback) {
        postTask(new MapOperationTask() {
            @Override
            public void execute(GoogleMap googleMap) {
                groundMgr.addGroundOverlay(ops, callback);
            }
        });
    }


    /**
     * Same deferral as addGroundOverlay; the update itself and its callback are handled by
     * GroundMgr.
     */
    public void updateGroundOverlay(JSONObject ops, UniJSCallback callback) {
        postTask(new MapOperationTask() {
            @Override
            public void execute(GoogleMap googleMap) {
                groundMgr.updateGroundOverlay(ops, callback);
            }
        });
    }


    public void removeGroundOverlay(JSONObject info, UniJSCallback callback) {
        postTask(new MapOperationTask() {
            @Override
            public void execute(GoogleMap googleMap) {
                // An id is required. If info is null or has no id, GroundMgr is not called and the
                // callback, when given, receives type fail with msg Parameter exception.
                if (info != null && info.containsKey("id")) {
                    groundMgr.removeGroundOverlay(info.getString("id"), callback);
                } else {
                    if (callback != null) {
                        Map<String, String> result = new HashMap<String, String>();
                        result.put("type", "fail");
                        result.put("msg", "Parameter exception");
                        callback.invoke(result);
                    }
                }
            }
        });
    }


    /**
     * The callback is invoked only while markerMgr exists. It reports fail when adding the markers
     * threw an exception. When clear is true, the existing markers are removed
     * before the new ones are added.
     */
    public void addMarkers(JSONObject data, UniJSCallback callback) {
        postTask(new MapOperationTask() {
            @Override
            public void execute(GoogleMap googleMap) {
                Map<String, String> result = new HashMap<String, String>();
                if (markerMgr != null) {
                    // The clear flag is read only when the key is present, so a missing key leaves
                    // existing markers in place.
                    if (data.containsKey("clear") && data.getBoolean("clear")) {
                        markerMgr.clearMarkers();
                    }
                    // Success is preset, so a call without a markers key still reports success
                    // after an optional clear.
                    result.put("type", "success");
                    if (data.containsKey("markers")) {
                        try {
                            markerMgr.addMarkers(data.getJSONArray("markers"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            result.put("type", "fail");
                        }
                    }
                    if (callback != null) {
                        callback.invoke(result);
                    }
                }
            }
        });
    }

    public void removeMarkers(JSONObject info, UniJSCallback callback) {
        postTask(new MapOperationTask() {
            @Override
            public void execute(GoogleMap googleMap) {
                Map<String, String> result = new HashMap<String, String>();
                // Without markerIds the result is fail. If the array cannot be read or MarkerMgr
                // throws, the exception is printed and fail is reported instead of success.
                if (info.containsKey("markerIds")) {
                    try {
                        JSONArray markers = info.getJSONArray("markerIds");
                        markerMgr.removeMarkers(markers);
                        result.put("type", "success");
                        if (callback != null) {
                            callback.invoke(result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        result.put("type", "fail");
                        if (callback != null) {
                            callback.invoke(result);
                        }
                    }
                } else {
                    result.put("type", "fail");
                    if (callback != null) {
                        callback.invoke(result);
                    }
                }
            }
        });
    }

    /**
     * If no overlay exists, one is built from info. An existing overlay keeps its current options
     * and info is not used. Both paths report success to a non-null callback.
     */
    public void initMarkerCluster(JSONObject info, UniJSCallback callback) {
        postTask(new MapOperationTask() {
            @Override
            public void execute(GoogleMap googleMap) {
                Map<String, String> result = new HashMap<String, String>();
                if (getClusterOverlay() == null) {
                    createClusterOverlay(info);
                    result.put("type", "success");
                    if (callback != null) {
                        callback.invoke(result);
                    }
                } else {
                    result.put("type", "success");
                    if (callback != null) {
                        callback.invoke(result);
                    }
                }
            }
        });
    }

    /**
     * Listeners attach only if a cluster overlay exists when the task runs, because the set
     * methods do nothing without one. initMarkerCluster or addCluster must come first. Event names
     * other than the two handled here are ignored.
     */
    public void on(String event, UniJSCallback callback) {
        postTask(new MapOperationTask() {
            @Override
            public void execute(GoogleMap googleMap) {
                switch (event) {
                    case "markerClusterCreate":
                        setClusterCreateListener(new OnClusterCreateListener() {
                            // JSON string of the last cluster list sent, used to skip repeated
                            // identical notifications.
                            String mCreateCallBackData;

                            @Override
                            public void onClusterCreate(List<Cluster> cluster) {
                                // Example: the first non-empty list is sent and stored. The same
                                // list again is skipped, and a changed list is sent. An empty list
                                // resets the store to null, so the next non-empty list is always
                                // sent, even if it matches the earlier one.
                                if (cluster.size() > 0) {
                                    JSONArray ret = new JSONArray();
                                    for (Cluster clusterItem : cluster) {
                                        JSONObject clusterInfo = getClusterInfo(clusterItem);
                                        ret.add(clusterInfo);
                                    }
                                    if (mCreateCallBackData != null) {
                                        if (!ret.toJSONString().equals(mCreateCallBackData)) {
                                            JSONObject regionChange = new JSONObject();
                                            regionChange.put("clusters", ret);
                                            callback.invokeAndKeepAlive(regionChange);
                                            mCreateCallBackData = ret.toJSONString();
                                        }
                                    } else {
                                        JSONObject regionChange = new JSONObject();
                                        regionChange.put("clusters", ret);
                                        callback.invokeAndKeepAlive(regionChange);
                                        mCreateCallBackData = ret.toJSONString();
                                    }
                                } else {
                                    mCreateCallBackData = null;
                                }
                            }
                        });
                        break;
                    case "markerClusterClick":
                        setClusterClickListener(new OnClusterClickListener() {
                            @Override
                            public void onClick(Marker marker, Cluster cluster) {
                                if (callback != null) {
                                    // The callback is kept alive, so each cluster tap is reported
                                    // with that cluster's info from ClusterOverlay.
                                    callback.invokeAndKeepAlive(getClusterInfo(cluster));
                                }
                            }
                        });
                    default:
                        break;
                }
            }
        });
    }

    public void moveAlong(JSONObject info, UniJSCallback callback) {
        postTask(new MapOperationTask() {
            @Override
            public void execute(GoogleMap googleMap) {
                Map<String, String> result = new HashMap<String, String>();
                if (info.containsKey("markerId")) {
                    // MarkerMgr drives the movement and reports through the callback. Without
                    // markerId, fail is reported here.
                    markerMgr.moveAlongMarker(info, callback);
                } else {
                    result.put("type", "fail");
                    if (callback != null) {
                        callback.invoke(result);
                    }
                }
            }
        });
    }

    /**
     * Last location reported through userlocationchange; null until the first change arrives.
     */
    private Location mMyLocation;

    @Override
    public void onMyLocationChange(Location location) {
        if (null == mComponent) {
            return;
        }
        // The first update always fires, since mMyLocation starts null. Later updates fire only
        // when MapResourceUtils.equalsLocation finds a difference from the stored location.
        if (!MapResourceUtils.equalsLocation(mMyLocation, location)) {
            mMyLocation = location;
            mComponent.fireEventMapEvent("userlocationchange", location);
        }
    }

    /**
     * Taps on the blue location dot are reported as anchorpointtap with the tapped position's
     * coordinates.
     */
    @Override
    public void onMyLocationClick(Location location) {
        if (null == mComponent) {
            return;
        }
        JSONObject data = new JSONObject();
        data.put("longitude", location.getLongitude());
        data.put("latitude", location.getLatitude());
        mComponent.fireEventMapEvent("anchorpointtap", data);
    }

    /**
     * Set once map tiles have loaded. It gates the tap, POI and camera events so none fire while
     * the map is still rendering. Constructors reset it to false.
     */
    private AtomicBoolean isMapLoaded = new AtomicBoolean(false);

    @Override
    public void onMapLoaded() {
        // The flag is set before the component check, so it is true even if the view was destroyed
        // meanwhile.
        isMapLoaded.set(true);
        if (null == mComponent) {
            return;
        }
        mComponent.fireEventMapEvent("updated", null);  //地图加载完成事件
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (null == mComponent) {
            return;
        }
        // Taps before loading finishes are dropped rather than queued.
        if (isMapLoaded.get()) {
            JSONObject data = new JSONObject();
            data.put("longitude", latLng.longitude);
            data.put("latitude", latLng.latitude);
            mComponent.fireEventMapEvent("tap", data);
        }
    }

    /**
     * Reason recorded at the latest move start and read by onCameraIdle. The initial 0 matches
     * none of the GoogleMap reason constants, so an idle event before any tracked move carries no
     * causedBy.
     */
    private int mMoveReason = 0;

    @Override
    public void onCameraMoveStarted(int reason) {
        if (null == mGoogleMap) {
            return;
        }
        if (isMapLoaded.get()) {
            mMoveReason = reason;
            JSONObject data = new JSONObject();
            data.put("type", "begin");
            // Snapshot of the zoom at move start, which onCameraIdle compares with the final zoom.
            mZoomLevel = mGoogleMap.getCameraPosition().zoom;
            // Gesture moves map to drag and animations to update. Any other reason leaves causedBy
            // out of the begin event.
            switch (reason) {
                case GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE:
                    data.put("causedBy", "drag");
                    break;
                case GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION:
                case GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION:
                    data.put("causedBy", "update");
                    break;
            }
            if (null != mComponent) {
                HashMap<String, Object> target = new HashMap<>();
                // The begin event carries the component's id attribute as target; the end event
                // sent from onCameraIdle does not.
                target.put("id", mComponent.getAttrs().get("id"));
                data.put("target", target);
                mComponent.fireEventMapEvent("regionchange", data); //区域变换事件
            }
        }
    }

    @Override
    public void onCameraIdle() {
        if (null == mGoogleMap) {
            return;
        }
        if (isMapLoaded.get()) {
            JSONObject data = new JSONObject();
            data.put("type", "end");

            switch (mMoveReason) {
                case GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE:
                    // Exact float comparison of the zoom. Example: a pinch that starts at 16 and
                    // ends at 17.2 reports scale, while a pan that stays at 16 reports drag.
                    if (mZoomLevel != mGoogleMap.getCameraPosition().zoom) {
                        data.put("causedBy", "scale");
                    } else {
                        data.put("causedBy", "drag");
                    }
                    break;
                case GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION:
                case GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION:
                    data.put("causedBy", "update");
                    break;
            }

            // The end event also reports the final bearing as rotate and the final tilt as skew.
            if (null != mComponent) {
                JSONObject detail = new JSONObject();
                detail.put("rotate", mGoogleMap.getCameraPosition().bearing);
                detail.put("skew", mGoogleMap.getCameraPosition().tilt);
                data.put("detail", detail);
                mComponent.fireEventMapEvent("regionchange", data); //区域变换事件
            }
        }
    }

    @Override
    public void onPoiClick(PointOfInterest pointOfInterest) {
        if (null == mComponent) {
            return;
        }
        // POI taps report the place name and position as poitap, only after the map has loaded.
        if (isMapLoaded.get()) {
            JSONObject data = new JSONObject();
            data.put("name", pointOfInterest.name);
            data.put("longitude", pointOfInterest.latLng.longitude);
            data.put("latitude", pointOfInterest.latLng.latitude);
            mComponent.fireEventMapEvent("poitap", data);
        }
    }

    /**
     * Resolves the tapped Google marker in order: a uni marker itself, then the marker of a
     * callout, then of a label, then the user-location position. Each match fires its own event.
     * Returning true consumes the tap; false hands it back to the map's default marker handling.
     */
    @Override
    public boolean onMarkerClick(Marker m) {
        JSONObject data = new JSONObject();
        GoogleMapMarker uniMarker = markerMgr.getMarker(m);
        if (uniMarker != null) {
            data.put("markerId", MapResourceUtils.getId(uniMarker.getId()));
            if (uniMarker.getCallout() != null) {
                // The currently shown callout is hidden first. The tapped marker's callout is then
                // toggled, unless it is marked always-displayed.
                markerMgr.hideMarkerCallout();
                if (!uniMarker.getCallout().isAlwaysDisPlay()) {
                    if (uniMarker.isCalloutShown()) {
                        uniMarker.hideCallout();
                    } else {
                        uniMarker.showCallout();
                    }
                }


            } else {
                // A marker without a custom callout toggles the native info window instead.
                if (m.isInfoWindowShown()) {
                    m.hideInfoWindow();
                } else {
                    m.showInfoWindow();
                }
            }
            mComponent.fireEventMapEvent("markertap", data);
        } else {
            // The tapped marker is a callout bubble, so callouttap is fired with the owning
            // marker's id.
            GoogleMapMarker labelMarker = markerMgr.getCalloutToWXMarker(m);
            if (labelMarker != null) {
                data.put("markerId", MapResourceUtils.getId(labelMarker.getId()));
                mComponent.fireEventMapEvent("callouttap", data);
            } else {
                // The tapped marker is a label, so labeltap is fired with the owning marker's id.
                labelMarker = markerMgr.getLabelToWXMarker(m);
                if (labelMarker != null) {
                    data.put("markerId", MapResourceUtils.getId(labelMarker.getId()));
                    mComponent.fireEventMapEvent("labeltap", data);
                } else {
                    // The data is rebuilt so that the location tap carries coordinates instead of
                    // a markerId.
                    if (equalsMyLocationMarker(m.getPosition())) {
                        data = new JSONObject();
                        data.put("longitude", m.getPosition().longitude);
                        data.put("latitude", m.getPosition().latitude);
                        mComponent.fireEventMapEvent("anchorpointtap", data);
                    } else {
                        // No match at all: the map's default behaviour for the marker runs.
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Fits the camera, with animation, around the parsed points with padding in pixels. Empty or
     * unparsable input leaves the camera alone. Example: a single point gives zero-size bounds, so
     * the camera centres on that point.
     */
    public void setincludePoints(JSONArray data, int padding) {
        postTask(new MapOperationTask() {
            @Override
            public void execute(GoogleMap googleMap) {
                ArrayList<LatLng> latLngs = MapResourceUtils.createLatLngs(data);
                if (latLngs.size() > 0) {
                    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                    for (LatLng latLng : latLngs) {
                        boundsBuilder.include(latLng);
                    }
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), padding));
                }
            }
        });
    }

    /**
     * FIFO queue filled by postTask before the map exists, drained in onMapReady and cleared in
     * onDestroy.
     */
    private Queue<MapOperationTask> mPendingTasks = new LinkedList<MapOperationTask>();

    /**
     * Each recognised key is applied through its matching setter. Unknown keys are skipped, and
     * getBooleanValue or getFloatValue fall back to false or 0 for null values.
     */
    public void setSetting(JSONObject setting) {
        if (setting == null) {
            return;
        }
        Set<String> keySet = setting.keySet();
        for (String key : keySet) {
            // Each key has its own try, so one bad value does not stop the others. Only exceptions
            // thrown right away are caught; queued tasks later run inside onMapReady, outside this
            // try.
            try {
                switch (key) {
                    case "showLocation":
                        setMyLocation(setting.getBooleanValue("showLocation"));
                        break;
                    case "showScale":
                        setScaleControlsEnabled(setting.getBooleanValue("showScale"));
                        break;
                    case "enableZoom":
                        setZoomEnable(setting.getBooleanValue("enableZoom"));
                        break;
                    case "enableScroll":
                        setScrollGesturesEnabled(setting.getBooleanValue("enableScroll"));
                        break;
                    case "enableRotate":
                        setRotateGesturesEnabled(setting.getBooleanValue("enableRotate"));
                        break;
                    case "showCompass":
                        setCompassEnabled(setting.getBooleanValue("showCompass"));
                        break;
                    case "enableBuilding":
                        setBuildingsEnabled(setting.getBooleanValue("enableBuilding"));
                        break;
                    case "enableOverlooking":
                        setTiltGesturesEnabled(setting.getBooleanValue("enableOverlooking"));
                        break;
                    case "enableSatellite":
                        setEnableSatellite(setting.getBooleanValue("enableSatellite"));
                        break;
                    case "enableTraffic":
                        setEnableTraffic(setting.getBooleanValue("enableTraffic"));
                        break;
                    case "skew":
                        setTilt(setting.getFloatValue("skew"));
                        break;
                    case "rotate":
                        setRotate(setting.getFloatValue("rotate"));
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                //忽略单项设置的异常
            }
        }
    }

    /**
     * The showScale setting ends here and has no effect on the map.
     */
    public void setScaleControlsEnabled(boolean bEnabled) {
        //空实现
    }

    /**
     * Returns null before the map is ready; otherwise the current camera target.
     */
    public LatLng getCenterLatLng() {
        if (mGoogleMap != null) {
            return mGoogleMap.getCameraPosition().target;

        }
        return null;
    }

    /**
     * Visible region of the current projection, or null before the map is ready.
     */
    public LatLngBounds getLatLngBounds() {
        if (mGoogleMap != null) {
            return mGoogleMap.getProjection().getVisibleRegion().latLngBounds;

        }
        return null;
    }

    /**
     * -1 is the not-ready sentinel, since the map's zoom range starts at 3.
     */
    public float getZoom() {
        if (mGoogleMap != null) {
            return mGoogleMap.getCameraPosition().zoom;

        }
        return -1;
    }

    /**
     * -1 marks the not-ready case, since a real bearing lies between 0 and 360.
     */
    public float getBearing() {
        if (mGoogleMap != null) {
            return mGoogleMap.getCameraPosition().bearing;
        }
        return -1;
    }

    /**
     * -1 marks the not-ready case, since real tilt values are non-negative.
     */
    public float getTilt() {
        if (mGoogleMap != null) {
            return mGoogleMap.getCameraPosition().tilt;
        }
        return -1;
    }

    /**
     * Null before the map is ready, and also while the location layer has no fix.
     */
    public Location getMyLocation() {
        if (mGoogleMap != null) {
            return mGoogleMap.getMyLocation();
        }
        return null;
    }

    /**
     * Needs a live component. It dereferences mComponent, which onDestroy nulls, so it is valid
     * only before destruction. The managers and createClusterOverlay depend on it.
     */
    @Override
    public WXSDKInstance getInstance() {
        return mComponent.getInstance();
    }

    /**
     * Same precondition as getInstance: it must be called before onDestroy nulls the component.
     */
    public String getRef() {
        return mComponent.getRef();
    }

    /**
     * 后续的一些获取属性可直接通过google map来获取
     *
     * @return
     */
    public GoogleMap getGoogleMap() {
        return mGoogleMap;
    }

    /**
     * Matches a tapped marker to the user location using exact double equality; no marker matches
     * while the location layer has no fix yet.
     */
    private boolean equalsMyLocationMarker(LatLng position) {
        // Matching also requires the location layer to be enabled on a ready map.
        if (position != null && mGoogleMap != null && mGoogleMap.isMyLocationEnabled()) {
            Location location = mGoogleMap.getMyLocation();
            if (location != null && position.latitude == location.getLatitude() && position.longitude == location.getLongitude()) {
                return true;
            }
        }

        return false;
    }

    /**
     * One deferred map operation. It receives the ready map, though most implementations here use
     * the managers instead.
     */
    public interface MapOperationTask {
        void execute(GoogleMap googleMap);
    }

    /**
     * 执行map地任务,地图已就绪时立即执行,否则加入等待队列,地图就绪后执行
     *
     * @param task
     */
    public void postTask(MapOperationTask task) {
        // Runs synchronously on the caller's thread when the map exists. Otherwise the task waits
        // in FIFO order until onMapReady.
        if (mGoogleMap != null) {
            task.execute(mGoogleMap);
        } else {
            mPendingTasks.offer(task);
        }
    }

    //=========================聚合地点=====================
    public void createClusterOverlay(JSONObject info) {
        //是否使用默认聚合样式
        boolean enableDefaultStyle = true;
        //聚合的间距
        int gridSize = 60;
        //点击后是否放大到下一层级
        boolean zoomOnClick = true;
        if (info.containsKey("gridSize")) {
            // UniUtils.getInteger is given 60 as its default. The grid size is in instance units
            // and is converted to pixels with the instance viewport width before it reaches the
            // overlay.
            gridSize = UniUtils.getInteger(info.get("gridSize"), 60);
        }
        //按实例视口宽度把gridSize转为px
        int realPxByWidth = WXViewUtils.getRealPxByWidth2(gridSize, getInstance().getInstanceViewPortWidthWithFloat());

        if (info.containsKey("enableDefaultStyle")) {
            enableDefaultStyle = info.getBooleanValue("enableDefaultStyle");
        }
        if (info.containsKey("zoomOnClick")) {
            zoomOnClick = info.getBooleanValue("zoomOnClick");
        }

        // The first call builds the overlay. Later calls reuse it and only update the grid size,
        // default style and zoom-on-click options.
        if (mClusterOverlay == null) {
            mClusterOverlay = new ClusterOverlay(this, realPxByWidth, enableDefaultStyle, zoomOnClick, getContext());
        } else {
            mClusterOverlay.updateClusterOverlay(realPxByWidth, enableDefaultStyle, zoomOnClick);
        }
    }

    public ClusterOverlay getClusterOverlay() {
        return mClusterOverlay;
    }

    public void addCluster(JSONArray data) {
        ArrayList<ClusterItem> items = new ArrayList<ClusterItem>();
        for (int i = 0; i < data.size(); i++) {
            JSONObject marker = data.getJSONObject(i);
            // Without an id, the JSONObject's hash code is used. Two items with equal content can
            // therefore share an id.
            String id = String.valueOf(marker.hashCode());
            if (marker.containsKey("id")) {
                id = marker.getString("id");
            }
            // joinCluster is false when absent, so only items that set it to true are clustered.
            boolean joinCluster = marker.getBooleanValue("joinCluster");
            if (joinCluster) {
                // Items whose coordinates cannot be parsed are skipped without notice.
                LatLng latlng = MapResourceUtils.createLatLng(marker);
                if (latlng != null) {
                    RegionItem item = new RegionItem(id, latlng, marker);
                    items.add(item);
                }
            } else {
                if (marker.containsKey("clusterId")) {
                    // Items that do not join a cluster but name a clusterId install a custom
                    // renderer, on an overlay with the default options when none exists yet.
                    CustomClusterRender clusterRender = new CustomClusterRender(marker.getString("clusterId"), id, marker);
                    if (mClusterOverlay == null) {
                        createClusterOverlay(new JSONObject());
                    }
                    mClusterOverlay.setClusterRenderer(clusterRender);
                }
            }
        }
        if (items.size() > 0) {
            // The overlay is created with the default options when none exists yet; the collected
            // items are then added to it in either case.
            if (mClusterOverlay == null) {
                createClusterOverlay(new JSONObject());
            }
            mClusterOverlay.addClusterItems(items);
        }
    }

    /**
     * Does nothing when there is no overlay or the array is empty; otherwise ClusterOverlay
     * removes the listed items.
     */
    public void removeCluster(JSONArray data) {
        if (mClusterOverlay != null && data.size() > 0) {
            mClusterOverlay.removeClusterItems(data);
        }
    }

    /**
     * Falls back to an empty object when no overlay exists, so callers always get JSON.
     */
    public JSONObject getClusterInfo(Cluster cluster) {
        return mClusterOverlay != null ? mClusterOverlay.getClusterInfo(cluster) : new JSONObject();
    }

    public void setClusterClickListener(OnClusterClickListener listener) {
        if (mClusterOverlay != null) {
            mClusterOverlay.setOnClusterClickListener(listener);
        }
    }

    public void setClusterCreateListener(OnClusterCreateListener listener) {
        if (mClusterOverlay != null) {
            mClusterOverlay.setClusterCreateListener(listener);
        }
    }

    /**
     * Resets the overlay's state through ClusterOverlay.reset; the overlay object itself stays in
     * place.
     */
    public void clearCluster() {
        if (mClusterOverlay != null) {
            mClusterOverlay.reset();
        }
    }

    /**
     * Tears down the cluster overlay, then calls MapView's onDestroy directly. The override here,
     * with its queue, component and bitmap cleanup, does not run from this path.
     */
    public void destroy() {
        if (mClusterOverlay != null) {
            mClusterOverlay.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Null when no cluster overlay exists.
     */
    public List<IUniMarker> getClusterAddMarkers() {
        return mClusterOverlay != null ? mClusterOverlay.getClusterAddMarkers() : null;
    }


    /**
     * Ref of the cover-view component used for callouts; only stored and returned here.
     */
    private String mCoverViewCalloutComponetRef;

    public void setCoverViewCalloutComponetRef(String coverViewCalloutComponetRef) {
        mCoverViewCalloutComponetRef = coverViewCalloutComponetRef;
    }

    public String getCoverViewCalloutComponetRef() {
        return mCoverViewCalloutComponetRef;
    }

    /**
     * 更新callout内容
     *
     * @param args
     */
    public void updateMarkerCallout(Map args) {
        // Only the map's keys are used, each passed as a string to MarkerMgr; the values are
        // ignored. Unlike the postTask operations, the call is dropped rather than queued before
        // the map is ready.
        if (markerMgr != null) {
            Set set = args.keySet();
            Iterator iterator = set.iterator();
            while (iterator.hasNext()) {
                Object next = iterator.next();
                markerMgr.updateMarkerCallout(next.toString());
            }
        }
    }

    /**
     * Satisfies IGoogleMapMaker so MarkerMgr, which is built with this view, can reach the map
     * view.
     */
    @Override
    public UniGoogleMapView getGoogleMapView() {
        return this;
    }
}

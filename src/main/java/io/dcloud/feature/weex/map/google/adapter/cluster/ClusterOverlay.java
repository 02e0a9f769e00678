package io.dcloud.feature.weex.map.google.adapter.cluster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import io.dcloud.feature.weex.map.google.R;
import io.dcloud.feature.weex.map.google.adapter.MapResourceUtils;
import io.dcloud.feature.weex.map.google.adapter.UniGoogleMapView;
import io.dcloud.feature.weex.map.google.adapter.marker.GoogleMapMarker;
import io.dcloud.feature.weex.map.google.adapter.marker.IUniMarker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups the joinCluster markers by their screen positions and draws each group: a lone item as
 * its own marker, two or more as one cluster marker. The grouping is redone when items change,
 * when the options change and when the camera comes to rest at another zoom.
 */
public class ClusterOverlay {
    // padding in px around the items when a tap zooms into a cluster
    private static final int ZOOM_PADDING = 50;

    private UniGoogleMapView mMapView;
    private Context mContext;
    private int mGridSize;
    private boolean mEnableDefaultStyle;
    private boolean mZoomOnClick;

    // items by marker id, in the order they were added
    private Map<String, ClusterItem> mItems = new LinkedHashMap<String, ClusterItem>();
    // renderers by the clusterId they name
    private Map<String, CustomClusterRender> mRenders = new HashMap<String, CustomClusterRender>();
    private List<Cluster> mClusters = new ArrayList<Cluster>();
    // zoom of the last grouping, -1 before the first one
    private float mGroupedZoom = -1;

    private OnClusterClickListener mClickListener;
    private OnClusterCreateListener mCreateListener;

    /**
     * The map must be ready. Marker taps and camera idle stay with the map view: the listeners set
     * here answer the cluster markers and regroup, and pass everything else on to it.
     */
    public ClusterOverlay(UniGoogleMapView mapView, int gridPx, boolean enableDefaultStyle, boolean zoomOnClick, Context context) {
        mMapView = mapView;
        mContext = context;
        mGridSize = gridPx;
        mEnableDefaultStyle = enableDefaultStyle;
        mZoomOnClick = zoomOnClick;

        GoogleMap map = mapView.getGoogleMap();
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Lone items are never found here, so their taps reach the map view as ordinary
                // marker taps.
                Cluster cluster = findCluster(marker);
                if (cluster == null) {
                    return mMapView.onMarkerClick(marker);
                }
                onClusterClick(marker, cluster);
                // Returning true consumes the tap, so the map does not run its own marker
                // handling.
                return true;
            }
        });
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                mMapView.onCameraIdle();
                // Panning at the same zoom shifts all screen points equally and leaves their
                // distances unchanged, so only a zoom change needs a new grouping.
                if (mMapView.getGoogleMap().getCameraPosition().zoom != mGroupedZoom) {
                    regroup();
                }
            }
        });
    }

    public void updateClusterOverlay(int gridPx, boolean enableDefaultStyle, boolean zoomOnClick) {
        mGridSize = gridPx;
        mEnableDefaultStyle = enableDefaultStyle;
        mZoomOnClick = zoomOnClick;
        regroup();
    }

    /**
     * An item whose id is already held replaces the earlier one.
     */
    public void addClusterItems(List<ClusterItem> items) {
        for (ClusterItem item : items) {
            // A LinkedHashMap keeps the first insertion position when a key is put again, so a
            // replaced item keeps its place in grouping order.
            mItems.put(item.getId(), item);
        }
        regroup();
    }

    /**
     * Removes the items, and the renderers, with these marker ids (numbers or texts).
     */
    public void removeClusterItems(JSONArray ids) {
        boolean itemsChanged = false;
        List<String> renderedClusterIds = new ArrayList<String>();
        for (int i = 0; i < ids.size(); i++) {
            // Item ids are kept as text, so a number such as 12 matches the id "12".
            String id = String.valueOf(ids.get(i));
            if (mItems.remove(id) != null) {
                itemsChanged = true;
            }
            String clusterId = removeRender(id);
            if (clusterId != null) {
                renderedClusterIds.add(clusterId);
            }
        }
        // A regroup redraws every cluster anyway. Only without one do the clusters that lost a
        // renderer need their own redraw, which falls back to the default style.
        if (itemsChanged) {
            regroup();
        } else {
            for (String clusterId : renderedClusterIds) {
                redraw(clusterId);
            }
        }
    }

    /**
     * Replaces the renderer of that clusterId and any earlier one with the same marker id, then
     * redraws the clusters concerned.
     */
    public void setClusterRenderer(CustomClusterRender render) {
        // A marker id names at most one renderer, so the earlier one is dropped first and its
        // cluster redrawn without it.
        String oldClusterId = removeRender(render.getId());
        // A renderer already naming this clusterId is replaced.
        mRenders.put(render.getClusterId(), render);
        if (oldClusterId != null) {
            redraw(oldClusterId);
        }
        redraw(render.getClusterId());
    }

    /**
     * {clusterId, center{latitude, longitude}, markerIds[]}.
     */
    public JSONObject getClusterInfo(Cluster cluster) {
        JSONObject info = new JSONObject();
        info.put("clusterId", cluster.getClusterId());
        LatLng latLng = cluster.getCenter();
        JSONObject center = new JSONObject();
        center.put("latitude", latLng.latitude);
        center.put("longitude", latLng.longitude);
        info.put("center", center);
        JSONArray markerIds = new JSONArray();
        for (ClusterItem item : cluster.getItems()) {
            markerIds.add(MapResourceUtils.getId(item.getId()));
        }
        info.put("markerIds", markerIds);
        return info;
    }

    public void setOnClusterClickListener(OnClusterClickListener listener) {
        mClickListener = listener;
    }

    /**
     * A listener set while clusters are shown is told them at once.
     */
    public void setClusterCreateListener(OnClusterCreateListener listener) {
        mCreateListener = listener;
        if (listener != null && !mClusters.isEmpty()) {
            // The listener gets a copy, so later regrouping does not change the list it holds.
            listener.onClusterCreate(new ArrayList<Cluster>(mClusters));
        }
    }

    /**
     * Removes all items and what was drawn; options, renderers and listeners are kept.
     */
    public void reset() {
        mItems.clear();
        regroup();
    }

    /**
     * Removes what was drawn and gives marker taps and camera idle back to the map view.
     */
    public void onDestroy() {
        clearDrawn();
        mClusters.clear();
        mItems.clear();
        mRenders.clear();
        mClickListener = null;
        mCreateListener = null;
        GoogleMap map = mMapView.getGoogleMap();
        if (map != null) {
            // The map view takes both listeners back, so marker taps and camera idle keep working
            // after the overlay is gone.
            map.setOnMarkerClickListener(mMapView);
            map.setOnCameraIdleListener(mMapView);
        }
    }

    /**
     * Every marker drawn now: GoogleMapMarker for lone items and rendered clusters.
     */
    public List<IUniMarker> getClusterAddMarkers() {
        List<IUniMarker> markers = new ArrayList<IUniMarker>();
        for (Cluster cluster : mClusters) {
            if (cluster.mMarker != null) {
                markers.add(cluster.mMarker);
            }
        }
        return markers;
    }

    /**
     * Greedy grouping in item order: an item joins the first cluster whose first item lies within
     * the grid size on screen, else starts a new one.
     */
    private void regroup() {
        GoogleMap map = mMapView.getGoogleMap();
        clearDrawn();
        mClusters.clear();
        // The zoom is recorded before grouping so camera idle at this zoom does not regroup again.
        mGroupedZoom = map.getCameraPosition().zoom;
        Projection projection = map.getProjection();
        for (ClusterItem item : mItems.values()) {
            Point point = projection.toScreenLocation(item.getPosition());
            Cluster target = null;
            for (Cluster cluster : mClusters) {
                // An item within the grid size of a cluster's first item joins it, with the bound
                // inclusive. A gridPx of 0 joins only items on the same point.
                if (Math.hypot(point.x - cluster.mAnchor.x, point.y - cluster.mAnchor.y) <= mGridSize) {
                    target = cluster;
                    break;
                }
            }
            if (target == null) {
                // Ids count from 1 in item order, so after a regroup the same clusterId can name
                // different items. Renderers follow the id, not the items.
                target = new Cluster(mClusters.size() + 1, point);
                mClusters.add(target);
            }
            target.add(item);
        }
        for (Cluster cluster : mClusters) {
            // Every cluster, lone items included, gets a marker, so getClusterAddMarkers and
            // clearDrawn reach all of them.
            cluster.mMarker = draw(cluster);
        }
        if (mCreateListener != null) {
            mCreateListener.onClusterCreate(new ArrayList<Cluster>(mClusters));
        }
    }

    private IUniMarker draw(Cluster cluster) {
        List<ClusterItem> items = cluster.getItems();
        if (items.size() == 1) {
            return drawMarker(items.get(0).getMarker(), items.get(0).getId());
        }
        LatLng center = cluster.getCenter();
        CustomClusterRender render = mRenders.get(String.valueOf(cluster.getClusterId()));
        if (render != null) {
            JSONObject json = new JSONObject();
            // The renderer's JSON is copied into a new object and the cluster centre written over
            // its position, so the renderer's own JSON stays as given.
            json.putAll(render.getMarker());
            json.put("latitude", center.latitude);
            json.put("longitude", center.longitude);
            return drawMarker(json, render.getId());
        }
        // default style: a disc with the count; without it the plain marker icon
        MarkerOptions options = new MarkerOptions().position(center);
        Bitmap bitmap;
        if (mEnableDefaultStyle) {
            bitmap = createCountBitmap(items.size());
            // The disc is centred on the position, not hung from its bottom edge like a pin.
            options.anchor(0.5f, 0.5f);
        } else {
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.dcloud_map_marker_ic);
        }
        if (bitmap != null) {
            options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
            bitmap.recycle();
        }
        return new ClusterMarker(mMapView.getGoogleMap().addMarker(options));
    }

    private IUniMarker drawMarker(JSONObject json, String id) {
        GoogleMapMarker marker = new GoogleMapMarker(json, mMapView, id);
        marker.initCalloutAndLabel(json);
        return marker;
    }

    private Bitmap createCountBitmap(int count) {
        float density = mContext.getResources().getDisplayMetrics().density;
        // 40 dp square. Example: at density 2 this gives 80 px, a 4 px white ring and 28 px text.
        int size = (int) (40 * density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(0xFF3A7BFF);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - 2 * density, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // and centres the digits vertically.
        canvas.drawText(String.valueOf(count), size / 2f, size / 2f - (metrics.ascent + metrics.descent) / 2, paint);
        return bitmap;
    }

    /**
     * Redraws the cluster of two or more items that has this clusterId, if any.
     */
    private void redraw(String clusterId) {
        for (Cluster cluster : mClusters) {
            // Lone items have no cluster marker of their own to restyle.
            if (cluster.getItems().size() > 1 && String.valueOf(cluster.getClusterId()).equals(clusterId)) {
                cluster.mMarker.destroy();
                cluster.mMarker = draw(cluster);
            }
        }
    }

    /**
     * Removes the renderer with this marker id; returns the clusterId it named, or null.
     */
    private String removeRender(String id) {
        Iterator<CustomClusterRender> it = mRenders.values().iterator();
        while (it.hasNext()) {
            CustomClusterRender render = it.next();
            if (render.getId().equals(id)) {
                it.remove();
                return render.getClusterId();
            }
        }
        return null;
    }

    private void clearDrawn() {
        for (Cluster cluster : mClusters) {
            if (cluster.mMarker != null) {
                cluster.mMarker.destroy();
                cluster.mMarker = null;
            }
        }
    }

    /**
     * The cluster of two or more items that this marker, or the label of its rendered marker,
     * belongs to; null for anything else.
     */
    private Cluster findCluster(Marker marker) {
        for (Cluster cluster : mClusters) {
            // Clusters of one item are drawn as plain markers and are handled by the map view.
            if (cluster.getItems().size() < 2 || cluster.mMarker == null) {
                continue;
            }
            if (marker.equals(cluster.mMarker.getRealMarker())) {
                return cluster;
            }
            if (cluster.mMarker instanceof GoogleMapMarker) {
                GoogleMapMarker rendered = (GoogleMapMarker) cluster.mMarker;
                // The label of a rendered cluster marker is a separate marker, so a tap on it must
                // also count as a tap on the cluster.
                if (rendered.getLabel() != null && marker.equals(rendered.getLabel().getInstance())) {
                    return cluster;
                }
            }
        }
        return null;
    }

    private void onClusterClick(Marker marker, Cluster cluster) {
        if (mClickListener != null) {
            // The listener is told before any zoom starts.
            mClickListener.onClick(marker, cluster);
        }
        if (!mZoomOnClick) {
            return;
        }
        GoogleMap map = mMapView.getGoogleMap();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // A cluster here has at least two items, so the builder never builds from an empty set.
        for (ClusterItem item : cluster.getItems()) {
            builder.include(item.getPosition());
        }
        try {
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), ZOOM_PADDING));
        } catch (IllegalStateException e) {
            // the map view has no size yet: one zoom level in instead
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(cluster.getCenter(), map.getCameraPosition().zoom + 1));
        }
    }

    /**
     * A default-style cluster marker.
     */
    private static class ClusterMarker implements IUniMarker {
        private Marker mMarker;

        ClusterMarker(Marker marker) {
            mMarker = marker;
        }

        @Override
        public Marker getRealMarker() {
            return mMarker;
        }

        @Override
        public void destroy() {
            mMarker.remove();
        }
    }
}

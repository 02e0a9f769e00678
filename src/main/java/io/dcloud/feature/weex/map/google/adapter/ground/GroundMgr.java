/*
 * Keeps the page's ground overlays by id in mOverlays, so later update and remove calls can find
 * them. Add and update check their input first, then load the image asynchronously through
 * loadImage. A Consumer makes the actual map change only after a bitmap arrives, and each outcome
 * goes back through result. getBounds and getTransparency turn page JSON into the SDK's bounds and
 * transparency.
 */
package io.dcloud.feature.weex.map.google.adapter.ground;

import android.graphics.Bitmap;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.taobao.weex.WXSDKInstance;

import io.dcloud.common.util.PdrUtil;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.utils.UniUtils;
import io.dcloud.feature.uniapp.utils.bitmap.BitmapLoadCallback;
import io.dcloud.feature.weex.adapter.FrescoLoadUtil;
import io.dcloud.feature.weex.map.google.adapter.MapResourceUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The page's ground overlays by id. Every call answers {type: success} or {type: fail}.
 */
public class GroundMgr {

    private GoogleMap mGoogleMap;
    private WXSDKInstance mInstance;
    /**
     * Holds only overlays that were drawn: an id enters once addGroundOverlay succeeds and leaves
     * on replace or remove.
     */
    private Map<String, GroundOverlay> mOverlays = new HashMap<String, GroundOverlay>();

    public GroundMgr(GoogleMap googleMap, WXSDKInstance instance) {
        mGoogleMap = googleMap;
        mInstance = instance;
    }

    /**
     * Needs id, src and valid bounds, and an image that loads; an overlay with the same id is
     * replaced only once the new one can be drawn.
     */
    public void addGroundOverlay(final JSONObject ops, final UniJSCallback callback) {
        // With null ops both id and bounds are null, so the isEmpty(id) check short-circuits
        // before ops.getString is reached.
        final String id = ops == null ? null : ops.getString("id");
        final LatLngBounds bounds = ops == null ? null : getBounds(ops.getJSONObject("bounds"));
        if (PdrUtil.isEmpty(id) || PdrUtil.isEmpty(ops.getString("src")) || bounds == null) {
            result(callback, false);
            return;
        }
        // Nothing on the map changes until the image loads. A failed load answers fail from
        // loadImage and leaves any old overlay with this id in place.
        loadImage(ops.getString("src"), callback, new Consumer<BitmapDescriptor>() {
            @Override
            public void accept(BitmapDescriptor image) {
                // visible is true when the key is absent. Transparency comes from opacity, for
                // example opacity 0.25 gives 0.75.
                GroundOverlayOptions options = new GroundOverlayOptions().image(image).positionFromBounds(bounds)
                        .visible(!ops.containsKey("visible") || ops.getBooleanValue("visible"))
                        .zIndex(UniUtils.parseFloat(ops.get("zIndex")))
                        .transparency(getTransparency(ops));
                // The old overlay is removed only now, after the new image loaded, so a failed
                // replacement keeps the old one.
                GroundOverlay old = mOverlays.remove(id);
                if (old != null) {
                    old.remove();
                }
                mOverlays.put(id, mGoogleMap.addGroundOverlay(options));
                result(callback, true);
            }
        });
    }

    /**
     * Applies only the given fields. Bad bounds or an image that does not load answer fail and
     * change nothing.
     */
    public void updateGroundOverlay(final JSONObject ops, final UniJSCallback callback) {
        // A null ops or an id with no drawn overlay answers fail.
        final GroundOverlay overlay = ops == null ? null : mOverlays.get(ops.getString("id"));
        if (overlay == null) {
            result(callback, false);
            return;
        }
        final LatLngBounds bounds = getBounds(ops.getJSONObject("bounds"));
        // A bounds key that cannot be parsed fails before any change. An absent key leaves bounds
        // null and the position unchanged.
        if (ops.containsKey("bounds") && bounds == null) {
            result(callback, false);
            return;
        }
        // Sets only the fields present in ops, all in one step once any image is ready.
        Consumer<BitmapDescriptor> apply = new Consumer<BitmapDescriptor>() {
            @Override
            public void accept(BitmapDescriptor image) {
                // A null image means src was empty, so the current image stays.
                if (image != null) {
                    overlay.setImage(image);
                }
                if (bounds != null) {
                    overlay.setPositionFromBounds(bounds);
                }
                if (ops.containsKey("visible")) {
                    overlay.setVisible(ops.getBooleanValue("visible"));
                }
                if (ops.containsKey("zIndex")) {
                    overlay.setZIndex(UniUtils.parseFloat(ops.get("zIndex")));
                }
                // Opacity changes only when given, for example opacity 0.4 sets transparency 0.6.
                if (ops.containsKey("opacity")) {
                    overlay.setTransparency(getTransparency(ops));
                }
                result(callback, true);
            }
        };
        // An empty src applies the changes at once. Otherwise they wait for the load, and a failed
        // load applies none of them, even fields unrelated to the image.
        if (PdrUtil.isEmpty(ops.getString("src"))) {
            apply.accept(null);
        } else {
            loadImage(ops.getString("src"), callback, apply);
        }
    }

    public void removeGroundOverlay(String id, UniJSCallback callback) {
        // Answers success only when an overlay with this id existed; an unknown or null id answers
        // fail.
        GroundOverlay overlay = mOverlays.remove(id);
        if (overlay != null) {
            overlay.remove();
        }
        result(callback, overlay != null);
    }

    /**
     * {southwest, northeast}; null when a corner is missing or the south lies north of the north.
     */
    private LatLngBounds getBounds(JSONObject bounds) {
        if (bounds == null) {
            return null;
        }
        // A corner that createLatLng cannot build comes back null and makes the bounds invalid.
        LatLng southwest = MapResourceUtils.createLatLng(bounds.getJSONObject("southwest"));
        LatLng northeast = MapResourceUtils.createLatLng(bounds.getJSONObject("northeast"));
        // The SDK's LatLngBounds rejects a southwest latitude above the northeast one, so that
        // case returns null here instead. Longitudes are not compared, so west greater than east
        // is passed on as a box crossing the antimeridian.
        if (southwest == null || northeast == null || southwest.latitude > northeast.latitude) {
            return null;
        }
        return new LatLngBounds(southwest, northeast);
    }

    /**
     * opacity 0..1 (default 1, clamped) as the SDK's transparency.
     */
    private float getTransparency(JSONObject ops) {
        // Missing opacity means fully opaque. Values are clamped: 1.5 becomes 1 (transparency 0),
        // and -1 becomes 0 (transparency 1).
        float opacity = ops.containsKey("opacity") ? UniUtils.parseFloat(ops.get("opacity")) : 1;
        return 1 - Math.max(0, Math.min(1, opacity));
    }

    /**
     * Loads src as the control icons are loaded; a failed load answers fail.
     */
    private void loadImage(String src, final UniJSCallback callback, final Consumer<BitmapDescriptor> onLoaded) {
        Uri uri = mInstance.rewriteUri(Uri.parse(src), "image");
        // Passes 0 for both size hints, as ControlMgr does for a control with no width or height.
        FrescoLoadUtil.getInstance().loadImageBitmap(mInstance.getContext(), uri.toString(), 0, 0, new BitmapLoadCallback<Bitmap>() {

            @Override
            public void onSuccess(String imageUrl, Bitmap bitmap) {
                // A null bitmap counts as failure, so onLoaded only ever gets a descriptor built
                // from a real bitmap.
                if (bitmap == null) {
                    result(callback, false);
                    return;
                }
                onLoaded.accept(BitmapDescriptorFactory.fromBitmap(bitmap));
            }

            @Override
            public void onFailure(String imageUrl, Throwable t) {
                result(callback, false);
            }
        });
    }

    /**
     * With a null callback the outcome is dropped, but any map change still happens.
     */
    private void result(UniJSCallback callback, boolean success) {
        if (callback != null) {
            Map<String, Object> result = new HashMap<String, Object>();
            // The answer is shaped as {type: "success"} or {type: "fail"}.
            result.put("type", success ? "success" : "fail");
            callback.invoke(result);
        }
    }
}

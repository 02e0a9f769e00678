/*
 * Turns the page's controls array into ImageViews laid over the map inside the parent FrameLayout,
 * and rebuilds them all on each setControls call. mControls remembers the views added here, so the
 * next call removes exactly those. Positions go from viewport units to pixels through toPx. Icons
 * load asynchronously and fill their view once the bitmap arrives. Clickable views report their id
 * to the component at mRef.
 */
package io.dcloud.feature.weex.map.google.adapter.control;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.GoogleMap;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.utils.WXViewUtils;

import io.dcloud.common.util.PdrUtil;
import io.dcloud.feature.uniapp.utils.UniUtils;
import io.dcloud.feature.uniapp.utils.bitmap.BitmapLoadCallback;
import io.dcloud.feature.weex.adapter.FrescoLoadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lays the page's controls as image views in the map's parent, over the map. A clickable control
 * fires controltap with its id through the instance.
 */
public class ControlMgr {

    private WXSDKInstance mInstance;
    private String mRef;
    /**
     * When null, setControls does nothing, so no control is ever shown.
     */
    private FrameLayout mParent;
    /**
     * Only the views this manager added, so clearing them never touches the map or any other child
     * of the parent.
     */
    private List<View> mControls = new ArrayList<View>();

    public ControlMgr(GoogleMap googleMap, WXSDKInstance instance, String ref, FrameLayout parent) {
        mInstance = instance;
        mRef = ref;
        mParent = parent;
    }

    /**
     * Removes the previous controls' views, then adds one per entry. Position values are viewport
     * units; a missing width or height leaves that side to the icon's own size.
     */
    public void setControls(JSONArray controls) {
        if (mParent == null) {
            return;
        }
        // Old views go first, before the null check, so passing null clears every control.
        for (View view : mControls) {
            mParent.removeView(view);
        }
        mControls.clear();
        if (controls == null) {
            return;
        }
        for (int i = 0; i < controls.size(); i++) {
            JSONObject item = controls.getJSONObject(i);
            // Null entries are skipped and add no view.
            if (item == null) {
                continue;
            }
            JSONObject position = item.getJSONObject("position");
            // A missing position object puts the control at the top-left corner at the icon's own
            // size.
            if (position == null) {
                position = new JSONObject();
            }
            // A missing key returns WRAP_CONTENT (-2) unchanged; a given value is scaled to
            // pixels.
            int width = toPx(position, "width", ViewGroup.LayoutParams.WRAP_CONTENT);
            int height = toPx(position, "height", ViewGroup.LayoutParams.WRAP_CONTENT);
            // Top-left gravity makes the margins count from the parent's top-left corner.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.LEFT);
            params.leftMargin = toPx(position, "left", 0);
            params.topMargin = toPx(position, "top", 0);

            final ImageView view = new ImageView(mInstance.getContext());
            // FIT_XY stretches the bitmap to the view's size, ignoring its aspect ratio.
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            // The view is added before its icon loads, so it stays blank until the load succeeds,
            // or for good if it fails.
            mParent.addView(view, params);
            mControls.add(view);

            String iconPath = item.getString("iconPath");
            if (!PdrUtil.isEmpty(iconPath)) {
                // Lets the instance rewrite the path before the image loader sees it.
                Uri uri = mInstance.rewriteUri(Uri.parse(iconPath), "image");
                // Math.max turns WRAP_CONTENT (-2) into 0, so a missing side passes 0 as its size
                // hint instead of a negative one.
                FrescoLoadUtil.getInstance().loadImageBitmap(mInstance.getContext(), uri.toString(), Math.max(width, 0), Math.max(height, 0), new BitmapLoadCallback<Bitmap>() {

                    @Override
                    public void onSuccess(String imageUrl, Bitmap bitmap) {
                        // A null bitmap leaves the view blank.
                        if (bitmap != null) {
                            view.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onFailure(String imageUrl, Throwable t) {

                    }
                });
            }

            // getBooleanValue gives false for a missing key, so controls are not clickable unless
            // asked.
            if (item.getBooleanValue("clickable")) {
                // Sent unchanged as controlId, whether the page gave a number or a text.
                final Object id = item.get("id");
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The event data is shaped as {detail: {controlId: id}}.
                        Map<String, Object> detail = new HashMap<String, Object>();
                        detail.put("controlId", id);
                        Map<String, Object> data = new HashMap<String, Object>();
                        data.put("detail", detail);
                        mInstance.fireEvent(mRef, "controltap", data, null);
                    }
                });
            }
        }
    }

    /**
     * Returns defValue only when the key is absent. The cast truncates toward zero, so 12.7 pixels
     * becomes 12.
     */
    private int toPx(JSONObject position, String key, int defValue) {
        if (!position.containsKey(key)) {
            return defValue;
        }
        return (int) WXViewUtils.getRealSubPxByWidth(UniUtils.parseFloat(position.get(key)), mInstance.getInstanceViewPortWidthWithFloat());
    }
}

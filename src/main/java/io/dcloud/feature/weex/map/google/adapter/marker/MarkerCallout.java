/*
 * Shows a text callout on a Google map as a second marker, created hidden at the root marker's
 * position, whose icon is a bitmap drawn from a styled TextView that the parent class builds. Each
 * time the icon is rebuilt (on update or when shown), the view is measured and the callout's
 * anchor is recomputed from the root marker's size and anchor plus the optional anchorX/anchorY
 * offsets. The root marker must already hold its map and map marker when the constructor runs.
 * Moves come in through setPosition, and destroy removes the map marker.
 */
package io.dcloud.feature.weex.map.google.adapter.marker;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.taobao.weex.utils.WXViewUtils;

import io.dcloud.feature.weex.map.google.adapter.MapResourceUtils;

public class MarkerCallout extends AbsMarkerTextView {

    protected Marker mMarker;
    protected Context mContext;
    protected GoogleMapMarker mRootMarker;
    protected GoogleMap mGoogleMap;

    /**
     * Pixel offsets converted from the anchorX/anchorY properties using the viewport width; zero
     * means no extra offset.
     */
    private float anchorX = 0;
    private float anchorY = 0;

    public MarkerCallout(GoogleMapMarker googleMapMarker, JSONObject jsonProperty) {
        super(jsonProperty, googleMapMarker.getWXSDKInstance().getInstanceViewPortWidthWithFloat());
        mRootMarker = googleMapMarker;
        this.mContext = googleMapMarker.getWXSDKInstance().getContext();
        this.mGoogleMap = googleMapMarker.getRealMap();
        createMarker(googleMapMarker.getRealMarker().getPosition(), mGoogleMap);
        float viewPortWidth = googleMapMarker.getWXSDKInstance().getInstanceViewPortWidthWithFloat();
        if (jsonProperty.containsKey("anchorX")) {
            anchorX = WXViewUtils.getRealSubPxByWidth(MapResourceUtils.getJSONIntValue(jsonProperty.getString("anchorX")), viewPortWidth);
        }
        if (jsonProperty.containsKey("anchorY")) {
            anchorY = WXViewUtils.getRealSubPxByWidth(MapResourceUtils.getJSONIntValue(jsonProperty.getString("anchorY")), viewPortWidth);
        }
    }

    public Marker getInstance() {
        return mMarker;
    }

    public void createMarker(LatLng latLng, GoogleMap map) {
        MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        // The marker starts hidden and without an icon; setVisible(true) gives it one.
        options.visible(false);
        mMarker = map.addMarker(options);
    }

    public void update(JSONObject newProperty) {
        super.update(newProperty);
        if (mMarker != null) {
            mMarker.setIcon(getIcon());
        }
    }

    /**
     * Does nothing, so the callout does not rotate with the root marker.
     */
    public void setRotateAngle(float rotateAngle) {
    }

    public void update() {
        if (mMarker != null) {
            mMarker.setIcon(getIcon());
        }
    }

    protected BitmapDescriptor getIcon() {
        LinearLayout layout = new LinearLayout(mContext);
        TextView calloutView = getTextView(mContext, true);
        layout.addView(calloutView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT ,ViewGroup.LayoutParams.MATCH_PARENT));
        // UNSPECIFIED specs let the layout take the text's natural size, which sets both the
        // bitmap size and the anchor math.
        layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // The anchor is set from the measured size before drawing, so it always matches the new
        // icon's dimensions.
        initCalloutAnchor(layout.getMeasuredWidth(), layout.getMeasuredHeight());

        Bitmap resultBitmap = BitmapUtils.fromView(mContext, layout, layout.getMeasuredWidth(), layout.getMeasuredHeight());
        if (resultBitmap == null) return null;
        BitmapDescriptor iconBD = BitmapDescriptorFactory.fromBitmap(resultBitmap);
        resultBitmap.recycle();
        return iconBD;
    }

    public void destroy() {
        if (mMarker != null) {
            mMarker.remove();
        }
    }

    public boolean isVisible() {
        if (mMarker != null) return mMarker.isVisible();
        return false;
    }

    public void setVisible(boolean isVisible) {
        if (mMarker != null) {
            if (isVisible) {
                if (!mMarker.isVisible()) mMarker.setVisible(true);
                // The icon is rebuilt on every show so it reflects the current text and root
                // marker size.
                mMarker.setIcon(getIcon());
            } else {
                mMarker.setVisible(false);
            }
        }
    }

    public void setPosition(LatLng newLatLng) {
        if (mMarker != null) mMarker.setPosition(newLatLng);
    }

    //默认按照rootMarker的位置，设置文本的位置
    public void initCalloutAnchor(float calloutIconW, float calloutIconH) {
        // Defaults put the callout's bottom-center on the marker position, used when the root
        // marker has no measured size.
        float anchorU = 0.5f;
        float anchorV = 1f;

        float rootMarkerU = 0.5f;
        float rootMarkerV = 1f;
        int rootMarkerViewHeight = 0;
        int rootMarkerViewWidth = 0;

        // Width is read only when height is positive; otherwise both stay zero and the defaults
        // are kept.
        if (mRootMarker.getHeight() > 0) {
            rootMarkerViewHeight = mRootMarker.getHeight();
            rootMarkerViewWidth = mRootMarker.getWidth();
        } else {
            rootMarkerViewHeight = 0;
            rootMarkerViewWidth = 0;
        }

        if (rootMarkerViewWidth > 0) {
            // Centers the callout over the root icon. Example: root width 40, root anchorU 0,
            // callout width 100 gives 0.5 + 40 * -0.5 / 100 = 0.3, shifting the callout 20px
            // right, to the root icon's center.
            anchorU = 0.5f + rootMarkerViewWidth * (mRootMarker.getMarkerOptions().getAnchorU() - rootMarkerU) / calloutIconW;

            if (anchorX != 0) {
                // Lowering U by anchorX / width moves the callout anchorX pixels to the right.
                anchorU = anchorU - anchorX / calloutIconW;
            }
        }
        if (rootMarkerViewHeight > 0) {
            // A V above 1 lifts the callout above the root icon. Example: root anchorV 1, height
            // 50, callout height 30 gives 1 + 50 / 30 ≈ 2.67, putting the callout's bottom 50px
            // above the position.
            anchorV = rootMarkerV + rootMarkerViewHeight * mRootMarker.getMarkerOptions().getAnchorV() / calloutIconH;
            if (anchorY != 0) {
                // A positive anchorY moves the callout down by that many pixels.
                anchorV = anchorV - anchorY / calloutIconH;
            }
        }
        mMarker.setAnchor(anchorU, anchorV);
    }
}

package io.dcloud.feature.weex.map.google.adapter.marker;

import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.taobao.weex.utils.WXViewUtils;

import io.dcloud.feature.uniapp.utils.UniUtils;

/**
 * A marker's label: a map marker of its own at the root marker's position, whose icon is the text.
 */
public class MarkerLabel extends AbsMarkerTextView {

    /**
     * A map marker of its own, so destroy must remove it alongside the root.
     */
    private Marker mMarker;
    private Context mContext;
    private GoogleMapMarker mRootMarker;

    // Pixel offset of the label's top-left corner from the root marker's anchor point.
    private float offsetX = 0;
    private float offsetY = 0;

    public MarkerLabel(GoogleMapMarker googleMapMarker, JSONObject jsonProperty) {
        super(jsonProperty, googleMapMarker.getWXSDKInstance().getInstanceViewPortWidthWithFloat());
        mRootMarker = googleMapMarker;
        mContext = googleMapMarker.getWXSDKInstance().getContext();
        Marker root = googleMapMarker.getRealMarker();
        // The label starts with the root's rotation; later changes come through setRotateAngle.
        MarkerOptions options = new MarkerOptions().position(root.getPosition()).rotation(root.getRotation());
        // Added without an icon. updateIcon then gives it the text, or hides it.
        mMarker = googleMapMarker.getRealMap().addMarker(options);
        readOffset(jsonProperty);
        updateIcon();
    }

    public void update(JSONObject newProperty) {
        super.update(newProperty);
        readOffset(newProperty);
        updateIcon();
    }

    /**
     * anchorX/anchorY, or the older x/y when they are absent, in viewport units.
     */
    private void readOffset(JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }
        float viewPortWidth = mRootMarker.getWXSDKInstance().getInstanceViewPortWidthWithFloat();
        // anchorX takes precedence as soon as the key is present. x is read only when anchorX is
        // absent.
        Object x = json.containsKey("anchorX") ? json.get("anchorX") : json.get("x");
        Object y = json.containsKey("anchorY") ? json.get("anchorY") : json.get("y");
        offsetX = WXViewUtils.getRealSubPxByWidth(UniUtils.parseFloat(x), viewPortWidth);
        offsetY = WXViewUtils.getRealSubPxByWidth(UniUtils.parseFloat(y), viewPortWidth);
    }

    /**
     * The anchor is the root marker's point seen from the label's top-left corner, as a fraction
     * of the label size, so the label rotates around that point with the root. An empty label
     * (no size) is hidden instead of getting the map's default icon.
     */
    private void updateIcon() {
        Bitmap bitmap = BitmapUtils.fromView(mContext, getTextView(mContext, false));
        if (bitmap == null) {
            mMarker.setVisible(false);
            return;
        }
        mMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
        // For example, offset (-20, 10) px on a 100x40 label gives anchor (0.2, -0.25). The
        // label's top-left then sits 20px left of the root point and 10px below it.
        mMarker.setAnchor(-offsetX / bitmap.getWidth(), -offsetY / bitmap.getHeight());
        mMarker.setVisible(true);
        bitmap.recycle();
    }

    public Marker getInstance() {
        return mMarker;
    }

    /**
     * Not linked to the root marker. Callers must move it whenever the root moves.
     */
    public void setPosition(LatLng newLatLng) {
        mMarker.setPosition(newLatLng);
    }

    public void setRotateAngle(float rotateAngle) {
        mMarker.setRotation(rotateAngle);
    }

    /**
     * Removes only the label's marker. The root marker is untouched.
     */
    public void destroy() {
        mMarker.remove();
    }
}

/*
 * Keeps the circles it drew on one GoogleMap so a later call can remove them. setCircles first
 * removes every held circle, then turns each valid page entry into CircleOptions and keeps what
 * addCircle returns.
 */
package io.dcloud.feature.weex.map.google.adapter.circle;

import android.graphics.Color;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.utils.WXViewUtils;

import io.dcloud.feature.uniapp.utils.UniUtils;
import io.dcloud.feature.weex.map.google.adapter.MapResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the page's circles; each setCircles replaces the circles of the previous call.
 */
public class CircleMgr {

    private GoogleMap mGoogleMap;
    private WXSDKInstance mInstance;
    /**
     * Holds only the circles from the latest setCircles.
     */
    private List<Circle> mCircles = new ArrayList<Circle>();

    public CircleMgr(GoogleMap googleMap, WXSDKInstance instance) {
        mGoogleMap = googleMap;
        mInstance = instance;
    }

    /**
     * Entries without a centre or with no positive radius (metres) are skipped. strokeWidth is in
     * viewport units; without one the SDK's default of 10 px is kept. Fill defaults to none.
     */
    public void setCircles(JSONArray circles) {
        for (Circle circle : mCircles) {
            circle.remove();
        }
        mCircles.clear();
        // setCircles(null) removes every circle drawn earlier and draws none.
        if (circles == null) {
            return;
        }
        for (int i = 0; i < circles.size(); i++) {
            JSONObject item = circles.getJSONObject(i);
            if (item == null) {
                continue;
            }
            LatLng center = MapResourceUtils.createLatLng(item.get("latitude"), item.get("longitude"));
            double radius = UniUtils.parseFloat(item.get("radius"));
            // The negated comparison also rejects NaN, as well as zero and negative radii.
            if (center == null || !(radius > 0)) {
                continue;
            }
            // A missing or malformed colour gives a black stroke and no fill; an eight-digit
            // colour has its alpha last, so "#FF000080" is red at alpha 0x80.
            CircleOptions options = new CircleOptions().center(center).radius(radius)
                    .strokeColor(MapResourceUtils.getColor(item.getString("color"), Color.BLACK))
                    .fillColor(MapResourceUtils.getColor(item.getString("fillColor"), Color.TRANSPARENT));
            if (item.containsKey("strokeWidth")) {
                // The width is in viewport units, converted to sub-pixel px against the instance's
                // viewport width.
                options.strokeWidth(WXViewUtils.getRealSubPxByWidth(UniUtils.parseFloat(item.get("strokeWidth")), mInstance.getInstanceViewPortWidthWithFloat()));
            }
            // The returned Circle is kept so the next setCircles can remove it.
            mCircles.add(mGoogleMap.addCircle(options));
        }
    }
}

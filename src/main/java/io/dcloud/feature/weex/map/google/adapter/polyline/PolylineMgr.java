/*
 * Keeps the polylines drawn for one page, so each setPolyline call removes all lines of the
 * previous call and draws one new line per JSON entry that has at least two points. Colour falls
 * back to black. Width is converted from viewport units to pixels against the instance's viewport
 * width. A dottedLine flag turns the line into a dot-and-gap pattern sized from that width.
 */
package io.dcloud.feature.weex.map.google.adapter.polyline;

import android.graphics.Color;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.utils.WXViewUtils;

import io.dcloud.feature.uniapp.utils.UniUtils;
import io.dcloud.feature.weex.map.google.adapter.MapResourceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Draws the page's polylines; each setPolyline replaces the lines of the previous call.
 */
public class PolylineMgr {

    private GoogleMap mGoogleMap;
    private WXSDKInstance mInstance;
    /**
     * Handles of the lines from the last call, kept only so they can be removed on the next one.
     */
    private List<Polyline> mPolylines = new ArrayList<Polyline>();

    public PolylineMgr(GoogleMap googleMap, WXSDKInstance instance) {
        mGoogleMap = googleMap;
        mInstance = instance;
    }

    /**
     * Entries with fewer than two valid points are skipped. Width is in viewport units; without
     * one the SDK's default of 10 px is kept. A dotted line is dots spaced one line width apart.
     */
    public void setPolyline(JSONArray polylines) {
        // Clearing happens before the null check, so a null array removes every line.
        for (Polyline polyline : mPolylines) {
            polyline.remove();
        }
        mPolylines.clear();
        if (polylines == null) {
            return;
        }
        for (int i = 0; i < polylines.size(); i++) {
            JSONObject item = polylines.getJSONObject(i);
            if (item == null) {
                continue;
            }
            ArrayList<LatLng> points = MapResourceUtils.createLatLngs(item.getJSONArray("points"));
            if (points.size() < 2) {
                continue;
            }
            // A local width is needed even when the entry sets none, because the dot pattern below
            // sizes its gap from it.
            float width = 10;
            if (item.containsKey("width")) {
                width = WXViewUtils.getRealSubPxByWidth(UniUtils.parseFloat(item.get("width")), mInstance.getInstanceViewPortWidthWithFloat());
            }
            PolylineOptions options = new PolylineOptions().addAll(points)
                    .color(MapResourceUtils.getColor(item.getString("color"), Color.BLACK))
                    .width(width);
            if (item.getBooleanValue("dottedLine")) {
                // Each Dot is followed by a Gap as long as the width, so a 4 px line gets 4 px
                // gaps. Math.max keeps the gap at no less than 1 px when the width converts to
                // less, for example 0.5 gives a 1 px gap.
                options.pattern(Arrays.<PatternItem>asList(new Dot(), new Gap(Math.max(width, 1))));
            }
            // The returned Polyline is stored so the next call can remove it.
            mPolylines.add(mGoogleMap.addPolyline(options));
        }
    }
}

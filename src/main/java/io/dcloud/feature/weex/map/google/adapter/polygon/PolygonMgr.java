/*
 * Keeps the Google Map polygons drawn for one page in a list, so each setPolygon call first
 * removes every polygon it added before and then draws one new polygon per usable JSON entry.
 * Points come from MapResourceUtils.createLatLngs. Colours come from MapResourceUtils.getColor,
 * falling back to black for the stroke and transparent for the fill. The stroke width is converted
 * to pixels against the instance's viewport width.
 */
package io.dcloud.feature.weex.map.google.adapter.polygon;

import android.graphics.Color;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.utils.WXViewUtils;

import io.dcloud.feature.uniapp.utils.UniUtils;
import io.dcloud.feature.weex.map.google.adapter.MapResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the page's polygons; each setPolygon replaces the polygons of the previous call.
 */
public class PolygonMgr {

    private GoogleMap mGoogleMap;
    private WXSDKInstance mInstance;
    /**
     * Polygons added by the last setPolygon call; these handles are the only way to remove them
     * again.
     */
    private List<Polygon> mPolygons = new ArrayList<Polygon>();

    public PolygonMgr(GoogleMap googleMap, WXSDKInstance instance) {
        mGoogleMap = googleMap;
        mInstance = instance;
    }

    /**
     * Entries with fewer than three valid points are skipped. strokeWidth is in viewport units;
     * without one the SDK's default of 10 px is kept. Fill defaults to none.
     */
    public void setPolygon(JSONArray polygons) {
        // Removal comes before the null check, so a null or empty array clears the map instead of
        // leaving old polygons drawn.
        for (Polygon polygon : mPolygons) {
            polygon.remove();
        }
        mPolygons.clear();
        if (polygons == null) {
            return;
        }
        for (int i = 0; i < polygons.size(); i++) {
            JSONObject item = polygons.getJSONObject(i);
            if (item == null) {
                continue;
            }
            ArrayList<LatLng> points = MapResourceUtils.createLatLngs(item.getJSONArray("points"));
            // The count is of what createLatLngs returned, not of the raw JSON array.
            if (points.size() < 3) {
                continue;
            }
            PolygonOptions options = new PolygonOptions().addAll(points)
                    .strokeColor(MapResourceUtils.getColor(item.getString("strokeColor"), Color.BLACK))
                    .fillColor(MapResourceUtils.getColor(item.getString("fillColor"), Color.TRANSPARENT))
                    .zIndex(UniUtils.parseFloat(item.get("zIndex")));
            // Width is set only for an explicit key, so an absent strokeWidth leaves the options
            // untouched.
            if (item.containsKey("strokeWidth")) {
                options.strokeWidth(WXViewUtils.getRealSubPxByWidth(UniUtils.parseFloat(item.get("strokeWidth")), mInstance.getInstanceViewPortWidthWithFloat()));
            }
            // The handle returned by addPolygon is what the next call removes.
            mPolygons.add(mGoogleMap.addPolygon(options));
        }
    }
}

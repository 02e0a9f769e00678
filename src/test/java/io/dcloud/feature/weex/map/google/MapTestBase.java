package io.dcloud.feature.weex.map.google;

import android.app.Activity;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import io.dcloud.feature.weex.map.google.adapter.UniGoogleMapView;
import io.dcloud.feature.weex.map.google.component.UniGMapViewComponent;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Opens a map from a page, as the example (the runtime's part) does, and reads what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MapTestBase {
    protected Activity activity;
    protected MapExample.PageInstance instance;
    protected UniGMapViewComponent map;

    protected void open(String page) throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        instance = new MapExample.PageInstance(activity);
        // OrderedField keeps the page's key order, so attributes are applied in the order written.
        map = MapExample.open(activity, instance, JSON.parseObject(page, Feature.OrderedField));
        // Lets the map load and any posted work run before the test reads the map.
        MapExample.idle(1000);
    }

    /** Calls a page method with arguments given as a JSON array; answers the callback results. */
    protected List<String> call(String method, String args) throws Exception {
        List<String> results = MapExample.call(map, method, JSON.parseArray(args)).results;
        MapExample.idle(1000);
        return results;
    }

    protected void attrs(String attrs) throws Exception {
        MapExample.setAttrs(map, JSON.parseObject(attrs, Feature.OrderedField));
        MapExample.idle(1000);
    }

    protected UniGoogleMapView mapView() {
        // The map view is the host layout's first child.
        return (UniGoogleMapView) map.getHostView().getChildAt(0);
    }

    protected GoogleMap googleMap() {
        return mapView().getGoogleMap();
    }

    protected <T> List<T> drawn(Class<T> type) {
        return googleMap().getDrawn(type);
    }

    /** A finger tap on the map view at the given point, dy pixels above it. */
    protected void tap(LatLng latLng, int dy) {
        Point point = googleMap().getProjection().toScreenLocation(latLng);
        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp so the pair reads as a tap. Subtracting dy moves the
        // touch up, since screen y grows downward.
        mapView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y - dy, 0));
        mapView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, point.x, point.y - dy, 0));
        MapExample.idle(100);
    }

    protected String events() {
        return String.join("\n", instance.events);
    }

    /** The first callback result, which must be a success. */
    static JSONObject first(List<String> results) {
        // Only the first result is parsed and checked.
        JSONObject result = JSON.parseObject(results.get(0));
        assertEquals("success", result.getString("type"));
        return result;
    }
}

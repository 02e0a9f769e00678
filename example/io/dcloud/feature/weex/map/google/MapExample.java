/*
 * Drives one map component under Robolectric from a JSON page: run parses the page, builds the
 * component through open, then plays each step and advances the main looper after it. Steps reach
 * the component only by reflection. Calls are matched by @UniJSMethod name and attributes by
 * @UniComponentProp name, and convert turns the page's JSON values into float, boolean or String
 * parameters. PageInstance, PrintCallback and printMapLog produce the output. printMapLog uses the
 * static logShown counter, so each GoogleMap log line prints once across the run.
 */
package io.dcloud.feature.weex.map.google;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.taobao.weex.ui.component.WXComponent;

import io.dcloud.common.adapter.util.PermissionUtil;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.layout.UniContentBoxMeasurement;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;
import io.dcloud.feature.uniapp.utils.UniViewUtils;
import io.dcloud.feature.weex.extend.DCCoverViewComponent;
import io.dcloud.feature.weex.map.google.component.UniGMapViewComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the page runtime's part for one map element read from a page file, then runs the
 * page's steps. Prints every callback result, every event the component fires and the map
 * stand-in's log. Run: mvn -q test -Dtest=MapExample -Dpage=example/page.json
 */
@RunWith(RobolectricTestRunner.class)
public class MapExample {

    /** The page's side of the runtime: every event the component fires is printed and kept. */
    public static class PageInstance extends UniSDKInstance {
        /**
         * One entry per fired event: the type, a space, then the data as JSON text, in firing
         * order.
         */
        public final List<String> events = new ArrayList<>();

        public PageInstance(Activity activity) {
            super(activity);
        }

        @Override
        public void fireEvent(String ref, String type, Map<String, Object> data, Map<String, Object> domChanges) {
            // The ref and domChanges arguments are not recorded, so events from different
            // components look alike here.
            String event = type + " " + JSON.toJSONString(data);
            events.add(event);
            System.out.println("event " + event);
        }
    }

    /** A callback that prints and keeps what it gets. */
    public static class PrintCallback implements UniJSCallback {
        public final List<String> results = new ArrayList<>();
        private final String name;

        public PrintCallback(String name) {
            this.name = name;
        }

        @Override
        public void invoke(Object data) {
            // Routes one-shot calls through the keep-alive path, so both kinds are printed and
            // kept the same way.
            invokeAndKeepAlive(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            String result = JSON.toJSONString(data);
            results.add(result);
            System.out.println("callback " + name + " " + result);
        }
    }

    /**
     * How many GoogleMap log items have been printed; it indexes ShadowLog's list for that tag so
     * each call prints only newer items.
     */
    private static int logShown = 0;

    @Test
    public void run() throws Exception {
        // OrderedField keeps the page's key order, so open and setAttrs apply attributes in file
        // order rather than hash order.
        JSONObject page = JSON.parseObject(new String(Files.readAllBytes(Paths.get(System.getProperty("page", "example/page.json"))), "UTF-8"),
                Feature.OrderedField);
        // setup() moves the activity through create, start and resume before the map's host view
        // is set as its content.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PageInstance instance = new PageInstance(activity);
        UniGMapViewComponent map = open(activity, instance, page);
        printMapLog();
        JSONArray steps = page.getJSONArray("steps");
        // A page with no steps array plays no steps; only destroy runs.
        for (int i = 0; steps != null && i < steps.size(); i++) {
            JSONObject step = steps.getJSONObject(i);
            System.out.println("step " + step.toJSONString());
            // Only the first key present counts, in the order method, grant, location, attrs; a
            // step with none of them just waits.
            if (step.containsKey("method")) {
                call(map, step.getString("method"), step.getJSONArray("args"));
            } else if (step.containsKey("grant")) {
                grantLocation(activity);
            } else if (step.containsKey("location")) {
                JSONObject fix = step.getJSONObject("location");
                simulateLocation(activity, fix.getDoubleValue("latitude"), fix.getDoubleValue("longitude"));
            } else if (step.containsKey("attrs")) {
                // With a ref, the attributes go to the component the instance knows by that ref,
                // such as a cover view from children; otherwise they go to the map.
                WXComponent target = step.containsKey("ref") ? instance.getComponent(step.getString("ref")) : map;
                setAttrs(target, step.getJSONObject("attrs"));
            }
            // wait is in milliseconds of main-looper time; without it each step gets 1000 ms.
            idle(step.containsKey("wait") ? step.getLongValue("wait") : 1000);
            printMapLog();
        }
        // Destroyed last, so the final printMapLog shows the log lines written during teardown.
        map.destroy();
        printMapLog();
    }

    /**
     * Creates the map component as the runtime does: component data, host view in the Activity,
     * cover-view children, the end of the show animation, then each attribute through its setter.
     */
    public static UniGMapViewComponent open(Activity activity, UniSDKInstance instance, JSONObject page) throws Exception {
        JSONObject styles = page.containsKey("styles") ? page.getJSONObject("styles") : new JSONObject();
        JSONObject attrs = page.containsKey("attrs") ? page.getJSONObject("attrs") : new JSONObject();
        // No parent: the map is the top component, and the page's events list becomes the set of
        // events the component is told it has.
        UniGMapViewComponent map = new UniGMapViewComponent(instance, null, data("map", styles, attrs, page.getJSONArray("events")));
        map.createView();
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        if (styles.containsKey("height")) {
            // A page height is taken in viewport units and converted to pixels against the
            // instance's viewport width.
            height = (int) UniViewUtils.getRealPxByWidth(styles.getFloatValue("height"), instance.getInstanceViewPortWidthWithFloat());
        } else if (map.getContentBoxMeasurement() instanceof UniContentBoxMeasurement) {
            UniContentBoxMeasurement measurement = (UniContentBoxMeasurement) map.getContentBoxMeasurement();
            // Without a page height, the content box is measured at screen width with NaN, an
            // unconstrained height, and its result becomes the view height.
            measurement.measure(activity.getResources().getDisplayMetrics().widthPixels, Float.NaN, 0, 0);
            height = (int) measurement.getHeight();
        }
        // Needs createView first; the host view replaces the activity's content at full width.
        activity.setContentView(map.getHostView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // Cover views are attached after the host view is in place and before the show animation
        // ends.
        addChildren(instance, map, page.getJSONArray("children"));
        instance.onShowAnimationEnd();
        // The constructor already received these attributes; each matching setter also runs here,
        // in file order.
        for (String name : attrs.keySet()) {
            applyAttr(map, name, attrs.get(name));
        }
        // Gives work posted during creation 100 ms of looper time before the first step.
        idle(100);
        return map;
    }

    /**
     * Recursive: each child becomes a cover view with no styles and no events, is appended with
     * index -1, then gets its own children.
     */
    private static void addChildren(UniSDKInstance instance, AbsVContainer parent, JSONArray children) {
        for (int i = 0; children != null && i < children.size(); i++) {
            JSONObject child = children.getJSONObject(i);
            DCCoverViewComponent cover = new DCCoverViewComponent(instance, parent, data(child.getString("ref"),
                    new JSONObject(), child.getJSONObject("attrs"), null));
            cover.createView();
            parent.addChild(cover, -1);
            addChildren(instance, cover, child.getJSONArray("children"));
        }
    }

    private static AbsComponentData data(String ref, JSONObject styles, JSONObject attrs, JSONArray events) {
        HashSet<String> eventSet = new HashSet<>();
        if (events != null) {
            // A missing events list leaves the set empty.
            eventSet.addAll(events.toJavaList(String.class));
        }
        return new AbsComponentData(ref, styles, new JSONObject(attrs), eventSet);
    }

    /** An attribute update: merged into the component's attributes, then each setter runs. */
    public static void setAttrs(WXComponent component, JSONObject attrs) throws Exception {
        // The merge comes first, so each setter runs with the component's attributes already
        // updated.
        component.updateAttrs(attrs);
        for (String name : attrs.keySet()) {
            applyAttr(component, name, attrs.get(name));
        }
    }

    private static void applyAttr(WXComponent component, String name, Object value) throws Exception {
        // getMethods includes inherited public methods; every setter annotated with the name runs,
        // and a name with no setter is ignored.
        for (Method method : component.getClass().getMethods()) {
            UniComponentProp prop = method.getAnnotation(UniComponentProp.class);
            if (prop != null && prop.name().equals(name)) {
                method.invoke(component, convert(value, method.getParameterTypes()[0]));
            }
        }
    }

    /** Calls a @UniJSMethod with the page's arguments; each callback parameter prints what it gets. */
    public static PrintCallback call(WXComponent component, String name, JSONArray args) throws Exception {
        // One callback is shared by every callback parameter and every matching overload.
        PrintCallback callback = new PrintCallback(name);
        for (Method method : component.getClass().getMethods()) {
            // Every public overload with this name and the annotation is invoked; with none, the
            // returned callback stays empty.
            if (method.getName().equals(name) && method.isAnnotationPresent(UniJSMethod.class)) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                // a counts consumed page arguments, and callback parameters consume none. For
                // (String, UniJSCallback, boolean) with args ["x", true], the values are "x", the
                // callback, and true.
                for (int i = 0, a = 0; i < types.length; i++) {
                    values[i] = types[i] == UniJSCallback.class ? callback : convert(args != null && a < args.size() ? args.get(a++) : null, types[i]);
                }
                method.invoke(component, values);
            }
        }
        return callback;
    }

    /**
     * Values go through their text. For a float parameter, 12 becomes 12.0f and null becomes 0f.
     * For a boolean, only text equal to "true" (case ignored) gives true. Any other parameter type
     * gets the value unchanged.
     */
    private static Object convert(Object value, Class<?> type) {
        if (type == float.class) {
            return value == null ? 0f : Float.parseFloat(value.toString());
        } else if (type == boolean.class) {
            return value != null && Boolean.parseBoolean(value.toString());
        } else if (type == String.class) {
            return value == null ? null : value.toString();
        }
        return value;
    }

    /** The user grants the location permissions that were asked for; the grant goes back through PermissionUtil. */
    public static void grantLocation(Activity activity) {
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // The grant goes to the application shadow, so later permission checks pass before the
        // result callback runs.
        shadowOf(activity.getApplication()).grantPermissions(permissions);
        // Uses the request code of the activity's last permission request, so a grant step needs
        // an earlier request from the component.
        PermissionUtil.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, permissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }

    /** The device reports a location fix. */
    public static void simulateLocation(Activity activity, double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Wall-clock and elapsed-realtime stamps are set to now, so the fix is current.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow location manager hands the fix to the listeners registered with it.
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(location);
    }

    /** Lets the main looper run for the given time, so that posted work and animations go on. */
    public static void idle(long millis) {
        // Advances the looper's virtual clock, with no real sleep.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void printMapLog() {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("GoogleMap");
        // Walks forward from the last printed item, so repeated calls print each log line once.
        for (; logShown < items.size(); logShown++) {
            System.out.println("map " + items.get(logShown).msg);
        }
    }
}

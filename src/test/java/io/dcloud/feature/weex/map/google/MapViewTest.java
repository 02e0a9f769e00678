/*
 * Exercises the map component as a page sees it: creation and the show animation, camera and
 * settings attributes, the getter and action methods, events, location and lifecycle. Most tests
 * go through open from the base class. create builds the component as the runtime would but stops
 * before the show animation ends, so the state before the map exists can be checked. In that state
 * the getters and includePoints answer fail.
 */
package io.dcloud.feature.weex.map.google;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PointOfInterest;

import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.weex.map.google.adapter.UniGoogleMapView;
import io.dcloud.feature.weex.map.google.component.UniGMapViewComponent;
import io.dcloud.feature.weex.map.google.ui.MapLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapViewTest extends MapTestBase {
    /**
     * The events list names what the page listens for; only those events reach instance.events.
     */
    private static final String PAGE = "{styles:{height:900},attrs:{latitude:39.9,longitude:116.4},events:['updated','tap','poitap','regionchange']}";

    /** The runtime's construction without the show animation's end. */
    private UniGMapViewComponent create(JSONObject attrs, JSONObject styles) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        instance = new MapExample.PageInstance(activity);
        map = new UniGMapViewComponent(instance, null, new AbsComponentData("map", styles, attrs, new HashSet<>()));
        map.createView();
        // setContentView attaches the host view to the activity's window so it can be laid out.
        activity.setContentView(map.getHostView());
        MapExample.idle(1000);
        return map;
    }

    @Test
    public void mapShowsAfterTheShowAnimation() {
        JSONObject styles = new JSONObject();
        create(JSONObject.parseObject("{layerStyle:'night'}"), styles);
        assertTrue(map.getHostView() instanceof MapLayout);
        // Until onShowAnimationEnd runs, the map view holds no GoogleMap.
        assertNull(mapView().getGoogleMap());
        instance.onShowAnimationEnd();
        MapExample.idle(100);
        assertNotNull(mapView().getGoogleMap());
        // The night layerStyle reaches the map, as seen through the GoogleMap log tag.
        assertTrue(ShadowLog.getLogsForTag("GoogleMap").stream().anyMatch(l -> l.msg.contains("night")));
        // With no backgroundColor in the styles, the host frame gets the grey 0xfff1f1f1.
        assertEquals(0xfff1f1f1, ((ColorDrawable) map.getHostView().getBackground()).getColor());
        // Measuring with a 320 px width and a NaN height gives the default height of 150 viewport
        // units, 150 * 320 / 750 = 64 px.
        map.getContentBoxMeasurement().measure(320, Float.NaN, 0, 0);
        assertEquals(150f * 320 / 750, map.getContentBoxMeasurement().getHeight(), 0.01);
        // A frame that already shows gets its map at once; a flex style has no default height.
        UniGMapViewComponent second = new UniGMapViewComponent(instance, null, new AbsComponentData("m2",
                JSONObject.parseObject("{flex:1,backgroundColor:'#000000'}"), new JSONObject(), new HashSet<>()));
        second.createView();
        MapExample.idle(100);
        assertNotNull(((UniGoogleMapView) second.getHostView().getChildAt(0)).getGoogleMap());
        assertNull(second.getContentBoxMeasurement());
        // A backgroundColor from the styles replaces the default grey.
        assertEquals(Color.BLACK, ((ColorDrawable) second.getHostView().getBackground()).getColor());
    }

    @Test
    public void centreFollowsLatitudeAndLongitude() throws Exception {
        open(PAGE);
        assertEquals(new LatLng(39.9, 116.4), googleMap().getCameraPosition().target);
        // A latitude given as a string still moves the centre.
        attrs("{latitude:'40.5'}");
        assertEquals(new LatLng(40.5, 116.4), googleMap().getCameraPosition().target);
    }

    @Test
    public void cameraAndSettingsApplyBeforeAndAfterReady() throws Exception {
        // Every setting is given before the map is ready and must still be in force once it loads;
        // minScale and maxScale are strings to check their parsing.
        open("{styles:{height:900},attrs:{scale:10,minScale:'5',maxScale:'12',rotate:30,skew:20,showCompass:true,enableZoom:false,"
                + "enableScroll:false,enableRotate:true,enableOverlooking:true,enable3D:false,enableSatellite:true,enableTraffic:true,enableIndoorMap:true}}");
        CameraPosition camera = googleMap().getCameraPosition();
        assertEquals(10, camera.zoom, 0.001);
        assertEquals(30, camera.bearing, 0.001);
        assertEquals(20, camera.tilt, 0.001);
        UiSettings ui = googleMap().getUiSettings();
        assertTrue(ui.isCompassEnabled() && ui.isRotateGesturesEnabled() && ui.isTiltGesturesEnabled());
        assertFalse(ui.isZoomGesturesEnabled() || ui.isScrollGesturesEnabled() || googleMap().isBuildingsEnabled());
        assertTrue(googleMap().isTrafficEnabled() && googleMap().isIndoorEnabled());
        // enableSatellite gives map type 2, GoogleMap.MAP_TYPE_SATELLITE.
        assertEquals(2, googleMap().getMapType());
        // scale 18 is capped at maxScale 12, and the values nested under setting, rotate included,
        // override the earlier attributes.
        attrs("{scale:18,setting:{enableZoom:true,enableSatellite:false,enableBuilding:true,rotate:90}}");
        assertEquals(12, googleMap().getCameraPosition().zoom, 0.001);
        assertEquals(90, googleMap().getCameraPosition().bearing, 0.001);
        assertTrue(ui.isZoomGesturesEnabled() && googleMap().isBuildingsEnabled());
        // Turning satellite off gives type 1, GoogleMap.MAP_TYPE_NORMAL.
        assertEquals(1, googleMap().getMapType());
    }

    @Test
    public void gettersAnswerTheMapsValuesOrFailBeforeLoad() throws Exception {
        create(new JSONObject(), new JSONObject());
        for (String getter : Arrays.asList("getCenterLocation", "getRegion", "getScale", "getRotate", "getSkew")) {
            // Before the map exists each getter answers a single fail result.
            assertEquals("[{\"type\":\"fail\"}]", call(getter, "[]").toString());
        }
        open(PAGE);
        assertTrue(call("getCenterLocation", "[]").get(0).contains("\"latitude\":39.9"));
        assertTrue(call("getRegion", "[]").get(0).contains("northeast"));
        // 16 is the zoom when no scale is given.
        assertEquals(16f, first(call("getScale", "[]")).getFloatValue("scale"), 0);
        assertEquals(0f, first(call("getRotate", "[]")).getFloatValue("rotate"), 0);
        assertEquals(0f, first(call("getSkew", "[]")).getFloatValue("skew"), 0);
    }

    @Test
    public void includePointsFitsTheCamera() throws Exception {
        create(new JSONObject(), new JSONObject());
        // includePoints fails before the map exists, even with an empty point list.
        assertEquals("[{\"type\":\"fail\"}]", call("includePoints", "[{points:[]}]").toString());
        open("{styles:{height:900},attrs:{includePoints:[{latitude:10,longitude:10},{latitude:11,longitude:12}]}}");
        assertTrue(googleMap().getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(10.5, 11)));
        // The box of the two points is small enough that the fitted zoom stays above 5.
        assertTrue(googleMap().getCameraPosition().zoom > 5);
        // The third point has no usable coordinates; the view still fits the other two, and the
        // earlier points leave it.
        call("includePoints", "[{points:[{latitude:-30,longitude:-30},{latitude:-31,longitude:-32},{latitude:'x'}]}]");
        assertTrue(googleMap().getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(-31, -32)));
        assertFalse(googleMap().getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(11, 12)));
    }

    @Test
    public void moveToLocationGoesToCoordinatesOrTheUser() throws Exception {
        open(PAGE);
        // No coordinates and no known user location give fail.
        assertEquals("[{\"type\":\"fail\"}]", call("moveToLocation", "[{}]").toString());
        assertEquals("[{\"type\":\"success\"}]", call("moveToLocation", "[{latitude:1,longitude:2}]").toString());
        assertEquals(new LatLng(1, 2), googleMap().getCameraPosition().target);
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        attrs("{showLocation:true}");
        MapExample.simulateLocation(activity, 3, 4);
        MapExample.idle(100);
        // With a location fix, null arguments move the camera to the user at 3, 4.
        assertEquals("[{\"type\":\"success\"}]", call("moveToLocation", "[null]").toString());
        assertEquals(new LatLng(3, 4), googleMap().getCameraPosition().target);
    }

    @Test
    public void openMapAppStartsNavigation() throws Exception {
        open(PAGE);
        assertEquals("[{\"type\":\"success\"}]", call("openMapApp", "[{latitude:1.5,longitude:2.5}]").toString());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The intent carries a google.navigation URI with latitude,longitude as the query.
        assertEquals("google.navigation:q=1.5,2.5", intent.getDataString());
        call("openMapApp", "[{destination:'Central Station'}]");
        // A destination text takes the place of the coordinates as given.
        assertEquals("google.navigation:q=Central Station", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("[{\"type\":\"fail\"}]", call("openMapApp", "[{}]").toString());
        // checkActivities(true) makes starting an activity with no matching handler throw, so the
        // same call now answers fail.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals("[{\"type\":\"fail\"}]", call("openMapApp", "[{latitude:1.5,longitude:2.5}]").toString());
    }

    @Test
    public void eventsReachThePageOnlyWhenItListens() throws Exception {
        open(PAGE);
        // Opening sends updated, carrying a timeStamp, before anything else.
        assertTrue(events().startsWith("updated {\"timeStamp\""));
        instance.events.clear();
        tap(new LatLng(39.9, 116.4), 0);
        mapView().onPoiClick(new PointOfInterest(new LatLng(39.9, 116.4), "p1", "Museum"));
        call("moveToLocation", "[{latitude:39.8,longitude:116.3}]");
        // The order is checked: tap, then poitap, then the move's regionchange begin caused by
        // update, then end.
        assertTrue(events(), events().matches("(?s)tap .*\"detail\":\\{\"latitude\":39.9.*poitap .*Museum.*"
                + "regionchange .*\"causedBy\":\"update\".*\"type\":\"begin\".*regionchange .*\"type\":\"end\".*"));
        // A page with no events list receives nothing from a tap.
        open("{styles:{height:900}}");
        tap(new LatLng(0, 0), 0);
        assertEquals("", events());
    }

    @Test
    public void showLocationAsksForPermissionAndReportsTheUser() throws Exception {
        open("{styles:{height:900},attrs:{showLocation:true},events:['userlocationchange','anchorpointtap']}");
        // showLocation alone does not turn on the location layer; it waits for the permission
        // grant.
        assertFalse(googleMap().isMyLocationEnabled());
        MapExample.grantLocation(activity);
        MapExample.idle(100);
        assertTrue(googleMap().isMyLocationEnabled());
        // A marker the component does not know, tapped before the first fix, is left to the SDK.
        Marker unknown = googleMap().addMarker(new MarkerOptions().position(googleMap().getCameraPosition().target));
        tap(unknown.getPosition(), 5);
        assertTrue(unknown.isInfoWindowShown());
        MapExample.simulateLocation(activity, 5, 6);
        MapExample.idle(100);
        // Centring on the fix puts the user's location point under the tap.
        googleMap().moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(new LatLng(5, 6)));
        tap(new LatLng(5, 6), 0);
        assertTrue(events(), events().matches("(?s).*userlocationchange \\{\"latitude\":5.0,\"longitude\":6.0}.*"
                + "anchorpointtap \\{\"detail\":\\{\"latitude\":5.0,\"longitude\":6.0}}.*"));
    }

    @Test
    public void lifecycleReachesTheMapView() throws Exception {
        open(PAGE);
        map.onActivityPause();
        map.onActivityResume();
        map.onActivityDestroy();
        String log = ShadowLog.getLogsForTag("GoogleMap").toString();
        // The activity lifecycle calls reach the map view in order, as the log shows.
        assertTrue(log, log.matches("(?s).*onPause.*onResume.*onDestroy.*"));
        map.destroy();
        // destroy leaves no drawn object of any type on the map.
        assertTrue(googleMap().getDrawn(Object.class).isEmpty());
    }
}

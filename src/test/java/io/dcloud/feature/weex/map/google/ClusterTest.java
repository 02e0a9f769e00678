/*
 * Runs the map component's marker clustering through page calls and attribute changes, and checks
 * the markers the map ends up drawing. Most tests open the same page, initialise clustering with
 * initMarkerCluster and add the three markers of M. They then find drawn markers by longitude, tap
 * them, and inspect the page events and the callback results that call collects. Grid sizes are
 * chosen against the pixel distances in the class comment, so markers 1 and 2 group at zoom 16 and
 * separate once zoomed in.
 */
package io.dcloud.feature.weex.map.google;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** At zoom 16 markers 1 and 2 lie 35 px apart, 3 lies 93 px away; gridSize 100 is 42 px, the default 60 is 25 px. */
public class ClusterTest extends MapTestBase {
    private static final String PAGE = "{styles:{height:900},attrs:{latitude:39.9,longitude:116.4},events:['markertap','regionchange']}";
    private static final String M = "[{id:1,latitude:39.9,longitude:116.4,joinCluster:true},{id:2,latitude:39.9,longitude:116.40075,joinCluster:true},"
            + "{id:3,latitude:39.9,longitude:116.402,joinCluster:true}]";
    /**
     * Midpoint of markers 1 and 2 in longitude, (116.4 + 116.40075) / 2 = 116.400375, where their
     * cluster marker is expected.
     */
    private static final LatLng CENTER = new LatLng(39.9, 116.400375);

    private void openWith(String options) throws Exception {
        open(PAGE);
        // first asserts that initMarkerCluster answered success before any markers are added.
        first(call("initMarkerCluster", "[" + options + "]"));
    }

    /** The drawn marker at that longitude (latitude 39.9), or null. */
    private Marker at(double longitude) {
        for (Marker m : drawn(Marker.class)) {
            // Every marker here lies at latitude 39.9, so longitude alone tells them apart; the
            // 1e-7 tolerance absorbs floating error.
            if (Math.abs(m.getPosition().longitude - longitude) < 1e-7) {
                return m;
            }
        }
        return null;
    }

    /**
     * Joins one field of each entry in the clusters array with spaces, for example "1 2" for two
     * clusterIds, so a whole event compares as one string.
     */
    private static String path(String result, String field) {
        return JSON.parseObject(result).getJSONArray("clusters").stream()
                .map(c -> String.valueOf(JSONPath.eval(c, "$." + field))).collect(Collectors.joining(" "));
    }

    @Test
    public void nearMarkersShowAsOneCountMarker() throws Exception {
        openWith("{gridSize:100,enableDefaultStyle:true,zoomOnClick:true}");
        attrs("{markers:" + M + "}");
        // Markers 1 and 2, 35 px apart and within 42 px, become one cluster marker; marker 3 at 93
        // px stays alone, which makes two markers.
        assertEquals(2, drawn(Marker.class).size());
        Marker cluster = at(CENTER.longitude);
        // The default-style count marker is centred vertically, with anchorV 0.5, and is 40 px
        // wide.
        assertEquals(0.5f, cluster.getAnchorV(), 0);
        assertEquals(40, cluster.getIcon().getWidth());
        assertNotNull(at(116.402));
        // A marker outside any cluster still reports markertap with its own id.
        tap(new LatLng(39.9, 116.402), 10);
        assertTrue(events(), events().contains("markertap {\"detail\":{\"markerId\":3}}"));
        // At zoom 14 every distance shrinks by four, so 93 px becomes about 23 px and all three
        // markers fall into one cluster, drawn with a new bitmap.
        attrs("{scale:14}");
        assertEquals(1, drawn(Marker.class).size());
        assertFalse(cluster.getIcon().getBitmap().sameAs(drawn(Marker.class).get(0).getIcon().getBitmap()));
    }

    @Test
    public void zoomingInSplitsClusters() throws Exception {
        openWith("{gridSize:100}");
        first(call("addMarkers", "[{markers:" + M + "}]"));
        assertEquals(2, drawn(Marker.class).size());
        instance.events.clear();
        // At zoom 17 markers 1 and 2 are 70 px apart, beyond 42 px, so all three show alone; the
        // zoom also ends with a regionchange of type end.
        attrs("{scale:17}");
        assertEquals(3, drawn(Marker.class).size());
        assertTrue(events(), events().matches("(?s).*regionchange .*\"type\":\"end\".*"));
    }

    @Test
    public void clusterCreateIsSentWhenTheGroupingChanges() throws Exception {
        openWith("{gridSize:100}");
        // The returned list keeps filling, so later markerClusterCreate callbacks land in created.
        List<String> created = call("on", "['markerClusterCreate']");
        call("addMarkers", "[{markers:" + M + "}]");
        // Adding marker 3 again with the same data leaves the grouping unchanged, so no second
        // create event follows.
        call("addMarkers", "[{markers:[{id:3,latitude:39.9,longitude:116.402,joinCluster:true}]}]");
        assertEquals(1, created.size());
        assertEquals("[1,2] [3]", path(created.get(0), "markerIds"));
        assertEquals("1 2", path(created.get(0), "clusterId"));
        assertEquals("116.400375 116.402", path(created.get(0), "center.longitude"));
        // Zooming to 17 splits the cluster and sends a second event listing each marker on its
        // own.
        attrs("{scale:17}");
        assertEquals(2, created.size());
        assertEquals("[1] [2] [3]", path(created.get(1), "markerIds"));
    }

    @Test
    public void clusterTapIsReportedAndZoomsIn() throws Exception {
        openWith("{gridSize:100}");
        List<String> clicks = call("on", "['markerClusterClick']");
        call("addMarkers", "[{markers:" + M + "}]");
        // A tap with no offset, right on the cluster centre.
        tap(CENTER, 0);
        MapExample.idle(1000);
        JSONObject info = JSON.parseObject(clicks.get(0));
        assertEquals(1, info.getIntValue("clusterId"));
        assertEquals("[1,2]", info.getString("markerIds"));
        assertFalse(events().contains("markertap"));
        // The options carry no zoomOnClick, yet the tap zooms past 17 with marker 2 still in view,
        // so the cluster splits into three markers.
        assertTrue(googleMap().getCameraPosition().zoom > 17);
        assertTrue(googleMap().getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(39.9, 116.40075)));
        assertEquals(3, drawn(Marker.class).size());
    }

    @Test
    public void clusterIdMarkerReplacesTheDefaultLook() throws Exception {
        openWith("{gridSize:100}");
        call("addMarkers", "[{markers:" + M + "}]");
        // A marker with clusterId 1 replaces cluster 1's default look instead of showing at its
        // own 0,0; its 150 viewport units show as 150 * 320 / 750 = 64 px.
        call("addMarkers", "[{markers:[{id:9,latitude:0,longitude:0,clusterId:1,width:150,height:150}]}]");
        assertEquals(2, drawn(Marker.class).size());
        assertEquals(64, at(CENTER.longitude).getIcon().getWidth());
        // The replacing marker takes the cluster's centre as its position.
        assertEquals(CENTER.latitude, at(CENTER.longitude).getPosition().latitude, 1e-9);
        call("removeMarkers", "[{markerIds:[9]}]");
        // After marker 9 is removed, the 40 px default count marker returns.
        assertEquals(40, at(CENTER.longitude).getIcon().getWidth());
    }

    @Test
    public void removedMarkersLeaveTheClusters() throws Exception {
        openWith("{gridSize:100}");
        attrs("{markers:" + M + "}");
        // Without marker 2, markers 1 and 3 are 93 px apart, beyond the 42 px grid, so two single
        // markers show and marker 1 keeps its own 116.4.
        first(call("removeMarkers", "[{markerIds:[2]}]"));
        assertEquals(2, drawn(Marker.class).size());
        assertNotNull(at(116.4));
        // clear:true with an empty list removes every marker, cluster markers included.
        first(call("addMarkers", "[{clear:true,markers:[]}]"));
        assertTrue(drawn(Marker.class).isEmpty());
    }

    @Test
    public void firstClusterMarkersShowWithoutInit() throws Exception {
        open("{styles:{height:900},attrs:{latitude:39.9,longitude:116.4,markers:" + M + "}}");
        // Three markers show: even at the default 25 px grid, the closest pair, 35 px apart, stays
        // separate.
        assertEquals(3, drawn(Marker.class).size());
        open(PAGE);
        // The clusterId marker arrives before initMarkerCluster and before any cluster exists, yet
        // it is still used once one forms.
        first(call("addMarkers", "[{markers:[{id:9,latitude:0,longitude:0,clusterId:1,width:150,height:150}]}]"));
        call("addMarkers", "[{markers:" + M + "}]");
        // At zoom 10 distances shrink by 64, so 93 px becomes under 2 px; all three group at the
        // default grid and take marker 9's 64 px look.
        attrs("{scale:10}");
        assertEquals(1, drawn(Marker.class).size());
        assertEquals(64, drawn(Marker.class).get(0).getIcon().getWidth());
    }

    @Test
    public void optionsTurnOffTheCountStyleAndTheZoom() throws Exception {
        openWith("{gridSize:100,enableDefaultStyle:false,zoomOnClick:false}");
        call("addMarkers", "[{markers:" + M + "}]");
        Marker cluster = at(CENTER.longitude);
        // With enableDefaultStyle false the cluster shows as a 32 px marker instead of the 40 px
        // count marker.
        assertEquals(32, cluster.getIcon().getWidth());
        tap(CENTER, 10);
        MapExample.idle(1000);
        // With zoomOnClick false the camera stays at zoom 16 and the cluster stays whole.
        assertEquals(16, googleMap().getCameraPosition().zoom, 0);
        assertEquals(2, drawn(Marker.class).size());
    }
}

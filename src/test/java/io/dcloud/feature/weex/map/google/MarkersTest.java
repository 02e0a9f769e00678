/*
 * Checks how markers from the markers attribute, or from addMarkers, removeMarkers,
 * translateMarker and moveAlong, appear on the map and answer the page. Each marker is drawn as a
 * Marker, followed by a callout marker and a label marker when it has them, so tests read them by
 * index through m. callNow skips the looper idle that call runs, so a result list can be watched
 * while an animation is still under way.
 */
package io.dcloud.feature.weex.map.google;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MarkersTest extends MapTestBase {
    // At the default zoom 16, 0.001 degree is about 47 px.
    private static final LatLng P = new LatLng(10, 10), Q = new LatLng(10, 10.001);
    /**
     * The whole result list of a call that fails.
     */
    private static final String FAIL = "[{\"type\":\"fail\"}]";

    private void openWith(String markers) throws Exception {
        open("{styles:{height:900},attrs:{latitude:10,longitude:10,markers:" + markers + "},events:['labeltap']}");
    }

    /** What the map holds, in the order added: a marker, then its callout, then its label. */
    private Marker m(int i) {
        return drawn(Marker.class).get(i);
    }

    private List<String> callNow(String method, String args) throws Exception {
        // No idle follows, so results holds only what was answered at once and fills later as the
        // looper runs.
        return MapExample.call(map, method, JSON.parseArray(args)).results;
    }

    @Test
    public void markersAttributeAddsUpdatesAndRemoves() throws Exception {
        openWith("[{id:1,latitude:10,longitude:10,callout:{content:'C'},label:{content:'L'}},{id:2,latitude:11,longitude:11}]");
        List<Marker> before = drawn(Marker.class);
        // Marker 1 with a callout and a label makes three markers, and marker 2 makes one.
        assertEquals(4, before.size());
        attrs("{markers:[{id:1,latitude:12,longitude:12,callout:{content:'D'},label:{content:'L'}},{id:'3',latitude:13,longitude:13}]}");
        List<Marker> now = drawn(Marker.class);
        // Marker 1 keeps the same three Marker objects, moved together to 12,12. Marker 2, absent
        // from the new list, is removed, and marker '3' is added as the fourth.
        assertEquals(before.subList(0, 3), now.subList(0, 3));
        for (Marker m : now.subList(0, 3)) {
            assertEquals(new LatLng(12, 12), m.getPosition());
        }
        assertEquals(4, now.size());
        assertEquals(new LatLng(13, 13), now.get(3).getPosition());
    }

    @Test
    public void iconsLoadThroughRewriteUriOrAreTheDefault() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        instance = new MapExample.PageInstance(activity) {
            @Override
            public Uri rewriteUri(Uri uri, String type) {
                // Icon paths are loaded through rewriteUri, here prefixed with example/.
                return Uri.parse("example/" + uri);
            }
        };
        map = MapExample.open(activity, instance, JSON.parseObject(
                "{attrs:{markers:[{id:1,latitude:1,longitude:1,iconPath:'marker.png',width:75,height:150},{id:2,latitude:2,longitude:2}]}}"));
        Bitmap icon = m(0).getIcon().getBitmap();
        // 75x150 viewport units at 320 / 750 give 32x64 px.
        assertEquals("32x64", icon.getWidth() + "x" + icon.getHeight());
        // The pixel compare shows the icon is the rewritten file's image, scaled to the marker
        // size.
        assertEquals(BitmapFactory.decodeFile("example/marker.png").getPixel(12, 12), icon.getPixel(16, 32));
        // A marker without iconPath gets the 32x32 default icon.
        assertEquals("32x32", m(1).getIcon().getWidth() + "x" + m(1).getIcon().getHeight());
    }

    @Test
    public void anUpdatedMarkerKeepsItsIcon() throws Exception {
        openWith("[{id:101,latitude:10,longitude:10,iconPath:'example/marker.png',width:60,height:30}]");
        attrs("{markers:[{id:101,latitude:10.001,longitude:10.001,iconPath:'example/marker.png',width:60,height:30}]}");
        assertEquals(new LatLng(10.001, 10.001), m(0).getPosition());
        // 60x30 units give 25.6 x 12.8 px, shown as 25x12, and the size survives the update.
        assertEquals("25x12", m(0).getIcon().getWidth() + "x" + m(0).getIcon().getHeight());
    }

    @Test
    public void calloutsShowAlwaysOrOnTheirMarkersTap() throws Exception {
        openWith("[{id:1,latitude:10,longitude:9.999,callout:{content:'Always here',display:'ALWAYS'},label:{content:'L'}},"
                + "{id:2,latitude:10,longitude:10,callout:{content:'B'}},{id:3,latitude:10,longitude:10.001,callout:{content:'C'}}]");
        // 0-2: marker 1, its callout and label; 3, 4: marker 2 and its callout; 5, 6: marker 3 and its callout.
        assertTrue(m(1).isVisible() && m(2).isVisible() && !m(4).isVisible() && !m(6).isVisible());
        // The ALWAYS callout with its longer text is more than twice as wide as the label.
        assertTrue(m(1).getIcon().getWidth() > 2 * m(2).getIcon().getWidth());
        // Tapping marker 2 shows its hidden callout.
        tap(P, 5);
        assertTrue(m(4).isVisible());
        tap(Q, 5);
        // Tapping marker 3 hides marker 2's callout and shows its own, while the ALWAYS callout
        // stays.
        assertTrue(m(1).isVisible() && !m(4).isVisible() && m(6).isVisible());
    }

    @Test
    public void tapsReachThePageWithTheMarkerId() throws Exception {
        // Marker 1 is 17 px high with its callout above; the label of cafe starts 8.5 px below its point.
        openWith("[{id:1,latitude:10,longitude:10,width:40,height:40,callout:{content:'C',display:'ALWAYS'}},"
                + "{id:'cafe',latitude:10,longitude:10.001,label:{content:'L',y:20}}]");
        // 5 px up hits marker 1, and 25 px up clears its 17 px icon to reach the callout above.
        tap(P, 5);
        tap(P, 25);
        tap(Q, 5);
        // 12 px below cafe's point falls on its label, whose 20 units start 20 * 320 / 750 ≈ 8.5
        // px down.
        tap(Q, -12);
        assertEquals("markertap {\"detail\":{\"markerId\":1}}\ncallouttap {\"detail\":{\"markerId\":1}}\n"
                + "markertap {\"detail\":{\"markerId\":\"cafe\"}}\nlabeltap {\"detail\":{\"markerId\":\"cafe\"}}", events());
    }

    @Test
    public void addMarkersClearsOnRequestAndRemoveMarkersById() throws Exception {
        openWith("[{id:1,latitude:1,longitude:1}]");
        first(call("addMarkers", "[{markers:[{id:2,latitude:2,longitude:2},{id:'b',latitude:3,longitude:3}]}]"));
        assertEquals(3, drawn(Marker.class).size());
        first(call("removeMarkers", "[{markerIds:[2,'b']}]"));
        assertEquals(1, drawn(Marker.class).size());
        first(call("addMarkers", "[{clear:true,markers:[{id:4,latitude:4,longitude:4}]}]"));
        assertEquals(1, drawn(Marker.class).size());
        assertEquals(new LatLng(4, 4), m(0).getPosition());
        assertEquals(FAIL, call("removeMarkers", "[{}]").toString());
    }

    @Test
    public void translateMarkerAnswersAtOnceAndOnArrival() throws Exception {
        openWith("[{id:1,latitude:10,longitude:10,label:{content:'L'}}]");
        List<String> results = callNow("translateMarker", "[{markerId:1,destination:{latitude:11,longitude:12},duration:1000}]");
        // At 500 ms of a 1000 ms move the latitude is about halfway from 10 to 11, and only the
        // immediate success has been answered.
        MapExample.idle(500);
        assertEquals("[{\"type\":\"success\"}]", results.toString());
        assertEquals(10.5, m(0).getPosition().latitude, 0.05);
        MapExample.idle(600);
        // animationEnd follows success once the duration has passed.
        assertEquals("[{\"type\":\"success\"}, {\"type\":\"animationEnd\"}]", results.toString());
        // The label at index 1 arrives at the destination together with its marker.
        assertEquals(new LatLng(11, 12), m(1).getPosition());
        results = callNow("translateMarker", "[{markerId:1,destination:{latitude:10,longitude:10},rotate:90}]");
        // Rotation takes 30% of the duration, then the move the rest.
        MapExample.idle(1100);
        assertEquals("[{\"type\":\"success\"}, {\"type\":\"animationEnd\"}]", results.toString());
        assertEquals(P, m(0).getPosition());
        assertEquals(-90, m(1).getRotation(), 0.01);
        // An unknown markerId fails.
        assertEquals(FAIL, call("translateMarker", "[{markerId:9,destination:{latitude:1,longitude:1}}]").toString());
    }

    @Test
    public void moveAlongWalksThePathThenAnswers() throws Exception {
        openWith("[{id:'cafe',latitude:10,longitude:10}]");
        List<String> results = callNow("moveAlong", "[{markerId:'cafe',path:[{latitude:10,longitude:10.001},{latitude:10.001,longitude:10.001}]}]");
        // The path has two legs of 0.001 degree each; at 400 ms the marker is 0.0008 along the
        // first, and no result has come yet.
        MapExample.idle(400);
        assertTrue(results.isEmpty());
        assertEquals(10, m(0).getPosition().latitude, 5e-5);
        assertEquals(10.0008, m(0).getPosition().longitude, 5e-5);
        MapExample.idle(700);
        // success is sent only after the last point is reached.
        assertEquals("[{\"type\":\"success\"}]", results.toString());
        assertEquals(10.001, m(0).getPosition().latitude, 5e-5);
        assertEquals(10.001, m(0).getPosition().longitude, 5e-5);
        // A missing markerId fails, and so does an unknown one.
        assertEquals(FAIL, call("moveAlong", "[{path:[{latitude:1,longitude:1}]}]").toString());
        assertEquals(FAIL, call("moveAlong", "[{markerId:'x',path:[{latitude:1,longitude:1}]}]").toString());
    }
}

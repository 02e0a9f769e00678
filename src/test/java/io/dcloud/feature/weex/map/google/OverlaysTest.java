/*
 * Checks the map component's on-map controls and its ground overlay methods. Each test opens a
 * component from a relaxed JSON spec via MapTestBase and drives it with attribute updates, clicks
 * or named calls. It then reads back the host view's children or the GroundOverlay objects the map
 * holds. Each call is expected to answer with a one-element array typed success or fail.
 */
package io.dcloud.feature.weex.map.google;

import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import static io.dcloud.feature.weex.map.google.ShapesTest.px;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OverlaysTest extends MapTestBase {
    private static final String FAIL = "[{\"type\":\"fail\"}]";
    /**
     * Shared bounds; its northeast corner (3, 4) is read back after adding.
     */
    private static final String BOUNDS = "bounds:{southwest:{latitude:1,longitude:2},northeast:{latitude:3,longitude:4}}";

    @Test
    public void controlsLieOverTheMapAndFireControltap() throws Exception {
        open("{styles:{height:900},attrs:{controls:[{id:7,position:{left:20,top:30,width:80,height:80},iconPath:'example/control.png',clickable:true},"
                + "{id:8,iconPath:'example/control.png'}]},events:['controltap']}");
        ViewGroup layout = map.getHostView();
        // Besides the two controls, which sit at indexes 1 and 2 in array order, the host holds
        // one more child.
        assertEquals(3, layout.getChildCount());
        ImageView control = (ImageView) layout.getChildAt(1);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) control.getLayoutParams();
        // Positions and sizes are page units, expected as px values truncated to whole pixels; the
        // icon bitmap is scaled to the given width.
        assertEquals((int) px(20), params.leftMargin);
        assertEquals((int) px(30), params.topMargin);
        assertEquals((int) px(80), params.width);
        assertEquals((int) px(80), ((BitmapDrawable) control.getDrawable()).getBitmap().getWidth());
        // Control 8 has no position, so its icon keeps the image's own 40 px width.
        assertEquals(40, ((BitmapDrawable) ((ImageView) layout.getChildAt(2)).getDrawable()).getBitmap().getWidth());
        control.performClick();
        // Control 8 is not clickable, so exactly one controltap, for control 7, is expected.
        layout.getChildAt(2).performClick();
        assertEquals("controltap {\"detail\":{\"controlId\":7}}", events());
        attrs("{controls:[{id:9}]}");
        // A new controls array replaces the old controls instead of adding to them.
        assertEquals(2, layout.getChildCount());
    }

    private void addG1() throws Exception {
        assertEquals("[{\"type\":\"success\"}]", call("addGroundOverlay", "[{id:'g1',src:'example/ground.png'," + BOUNDS + ",visible:false,zIndex:3,opacity:0.8}]").toString());
    }

    @Test
    public void addGroundOverlayPlacesTheImageOrFails() throws Exception {
        open("{styles:{height:900}}");
        addG1();
        GroundOverlay g = drawn(GroundOverlay.class).get(0);
        assertEquals(16, g.getImage().getWidth());
        assertEquals(new LatLng(3, 4), g.getBounds().northeast);
        assertFalse(g.isVisible());
        assertEquals(3, g.getZIndex(), 0);
        // Opacity 0.8 is stored as transparency 1 - 0.8 = 0.2.
        assertEquals(0.2, g.getTransparency(), 0.001);
        // The cases lack id, src or bounds, or name an image that is not found; each must fail and
        // draw nothing.
        for (String bad : new String[]{"src:'example/ground.png'," + BOUNDS, "id:1," + BOUNDS, "id:1,src:'example/ground.png'",
                "id:1,src:'none/ground.png'," + BOUNDS}) {
            assertEquals(bad, FAIL, call("addGroundOverlay", "[{" + bad + "}]").toString());
        }
        assertEquals(1, drawn(GroundOverlay.class).size());
    }

    @Test
    public void updateGroundOverlayChangesTheGivenFields() throws Exception {
        open("{styles:{height:900}}");
        addG1();
        assertEquals("[{\"type\":\"success\"}]", call("updateGroundOverlay", "[{id:'g1',src:'example/control.png',"
                + "bounds:{southwest:{latitude:5,longitude:6},northeast:{latitude:7,longitude:8}},visible:true,zIndex:5,opacity:0.5}]").toString());
        GroundOverlay g = drawn(GroundOverlay.class).get(0);
        assertEquals(40, g.getImage().getWidth());
        assertEquals(new LatLng(5, 6), g.getBounds().southwest);
        assertTrue(g.isVisible());
        assertEquals(5, g.getZIndex(), 0);
        assertEquals(0.5, g.getTransparency(), 0.001);
        assertEquals(FAIL, call("updateGroundOverlay", "[{id:'g2',visible:true}]").toString());
    }

    @Test
    public void removeGroundOverlayRemovesIt() throws Exception {
        open("{styles:{height:900}}");
        addG1();
        assertEquals("[{\"type\":\"success\"}]", call("removeGroundOverlay", "[{id:'g1'}]").toString());
        assertTrue(drawn(GroundOverlay.class).isEmpty());
        // Removing g1 a second time fails because it is gone.
        assertEquals(FAIL, call("removeGroundOverlay", "[{id:'g1'}]").toString());
    }
}

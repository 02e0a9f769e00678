/*
 * Checks callouts whose content is a page component in the callout slot, matched to markers by
 * marker-id; the component's view, as measured, becomes the icon of a callout marker drawn right
 * after its marker. openPage builds the page with one always-shown callout and one shown on tap.
 * callout reads a callout marker by index, and width measures a component so the two icon widths
 * can be compared.
 */
package io.dcloud.feature.weex.map.google;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CustomCalloutTest extends MapTestBase {
    private static final LatLng P = new LatLng(10, 10);

    /** Marker 1 (17 px high) shows its cover view always, 4.3 px down; marker 2 (47 px right) on a tap. */
    private void openPage() throws Exception {
        open("{styles:{height:900},attrs:{latitude:10,longitude:10,markers:[{id:1,latitude:10,longitude:10,width:40,height:40,"
                + "customCallout:{display:'ALWAYS',anchorY:10}},{id:2,latitude:10,longitude:10.001,customCallout:{}}]},"
                + "children:[{ref:'slot',attrs:{slot:'callout'},children:[{ref:'c1',attrs:{'marker-id':'1',text:'Hi'}},"
                + "{ref:'c2',attrs:{'marker-id':2,text:'Two'}}]}]}");
    }

    /** The callout marker of marker i (each marker is followed by its callout). */
    private Marker callout(int i) {
        // Marker i sits at index 2i-2 and its callout at 2i-1, so marker 2's callout is at index
        // 3.
        return drawn(Marker.class).get(2 * i - 1);
    }

    private int width(String ref) {
        View view = instance.getComponent(ref).getHostView();
        // MeasureSpec 0 means UNSPECIFIED, so the view reports its natural width.
        view.measure(0, 0);
        return view.getMeasuredWidth();
    }

    @Test
    public void customCalloutShowsItsCoverView() throws Exception {
        openPage();
        Marker c = callout(1);
        assertTrue(c.isVisible());
        assertEquals(width("c1"), c.getIcon().getWidth());
        // The anchor lifts the bubble above the marker: the 17 px marker height minus anchorY 10
        // units (10 * 320 / 750 ≈ 4.27 px), divided by the icon height, added to 1.
        assertEquals(1 + (17 - 10 * 320 / 750f) / c.getIcon().getHeight(), c.getAnchorV(), 0.001);
        // Marker 2 has no display setting, and its callout stays hidden until a tap.
        assertFalse(callout(2).isVisible());
        tap(new LatLng(10, 10.001), 5);
        assertEquals(width("c2"), callout(2).getIcon().getWidth());
        // Showing marker 2's callout leaves marker 1's ALWAYS callout visible.
        assertTrue(callout(2).isVisible() && c.isVisible());
    }

    @Test
    public void coverViewChangesRedrawTheCallout() throws Exception {
        openPage();
        int before = callout(1).getIcon().getWidth();
        MapExample.setAttrs(instance.getComponent("c1"), JSONObject.parseObject("{text:'Hello there, a longer text'}"));
        // Running the looper gives the changed text time to reach the callout icon.
        MapExample.idle(100);
        assertTrue(callout(1).getIcon().getWidth() > before);
        assertEquals(width("c1"), callout(1).getIcon().getWidth());
    }

    @Test
    public void tapOnCustomCalloutReachesThePage() throws Exception {
        openPage();
        // 20 px up clears the 17 px marker and lands on marker 1's callout above it.
        tap(P, 20);
        assertEquals("callouttap {\"detail\":{\"markerId\":1}}", events());
    }
}

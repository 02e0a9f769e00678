/*
 * Checks how the map component draws polylines, circles and polygons from its attributes, and the
 * MapResourceUtils converters for colours, coordinates and ids. Shape tests open a map, read back
 * what it holds through drawn, then set new arrays and expect them to replace what was drawn.
 */
package io.dcloud.feature.weex.map.google;

import android.content.res.Resources;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static io.dcloud.feature.weex.map.google.adapter.MapResourceUtils.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ShapesTest extends MapTestBase {
    /**
     * The second latitude is the string '3', which must read as the number 3.
     */
    private static final String P = "{latitude:1,longitude:2},{latitude:'3',longitude:4},{latitude:5,longitude:6}";

    /**
     * 750 page units span the screen width: on a 1080 px screen, 6 units give 6 * 1080 / 750 =
     * 8.64 px.
     */
    static float px(float units) {
        return units * Resources.getSystem().getDisplayMetrics().widthPixels / 750;
    }

    @Test
    public void polylineDrawsEachEntryAndReplacesTheLast() throws Exception {
        open("{styles:{height:900},attrs:{polyline:[{points:[" + P + "],color:'#ff0000cc',width:6,dottedLine:true},{points:[" + P + "],color:'#00ff00'}]}}");
        List<Polyline> lines = drawn(Polyline.class);
        assertEquals(Arrays.asList(new LatLng(1, 2), new LatLng(3, 4), new LatLng(5, 6)), lines.get(0).getPoints());
        // Page colours are #RRGGBBAA, so #ff0000cc becomes ARGB 0xccff0000 with alpha moved to the
        // front.
        assertEquals(0xccff0000, lines.get(0).getColor());
        assertEquals(px(6), lines.get(0).getWidth(), 0.01);
        assertTrue(lines.get(0).getPattern().get(0) instanceof Dot);
        // With no alpha pair the colour is opaque; with no dottedLine no pattern is set.
        assertEquals(0xff00ff00, lines.get(1).getColor());
        assertNull(lines.get(1).getPattern());
        attrs("{polyline:[{points:[]},{points:[" + P + "],width:2}]}");
        // The entry with no points is not drawn and both earlier lines are gone.
        assertEquals(1, drawn(Polyline.class).size());
        assertEquals(px(2), drawn(Polyline.class).get(0).getWidth(), 0.01);
    }

    @Test
    public void circlesDrawCentreRadiusAndColours() throws Exception {
        open("{styles:{height:900},attrs:{circles:[{latitude:1,longitude:'2',radius:300,color:'#0000ff',fillColor:'#0000ff33',strokeWidth:4},{radius:5}]}}");
        Circle c = drawn(Circle.class).get(0);
        assertEquals(new LatLng(1, 2), c.getCenter());
        assertEquals(300, c.getRadius(), 0);
        assertEquals(0xff0000ff, c.getStrokeColor());
        assertEquals(px(4), c.getStrokeWidth(), 0.01);
        assertEquals(0x330000ff, c.getFillColor());
        attrs("{circles:[{latitude:3,longitude:4,radius:9}]}");
        assertEquals(new LatLng(3, 4), drawn(Circle.class).get(0).getCenter());
        assertEquals(1, drawn(Circle.class).size());
    }

    @Test
    public void polygonsDrawPointsStrokeFillAndZIndex() throws Exception {
        open("{styles:{height:900},attrs:{polygons:[{points:[" + P + "],strokeWidth:3,strokeColor:'#00aa00',fillColor:'#00aa0044',zIndex:2},{}]}}");
        Polygon p = drawn(Polygon.class).get(0);
        assertEquals(3, p.getPoints().size());
        assertEquals(px(3), p.getStrokeWidth(), 0.01);
        assertEquals(0xff00aa00, p.getStrokeColor());
        assertEquals(0x4400aa00, p.getFillColor());
        assertEquals(2, p.getZIndex(), 0);
        attrs("{polygons:[]}");
        assertTrue(drawn(Polygon.class).isEmpty());
    }

    @Test
    public void pageValuesConvertOrFallBack() {
        assertEquals(0x80112233, getColor("#11223380", 0));
        // Each falls back to 7: null, a colour name, three-digit shorthand, a non-hex digit, a
        // sign in place of a digit, seven digits.
        for (String bad : new String[]{null, "red", "#fff", "#12345g", "#-00001", "#+fffff", "#1122334"}) {
            assertEquals(bad, 7, getColor(bad, 7));
        }
        assertEquals(new LatLng(1.5, -2), createLatLng(" 1.5", -2));
        // Null, non-numeric text, NaN and Infinity all give no coordinate.
        for (Object bad : new Object[]{null, "x", "NaN", "Infinity"}) {
            assertNull(createLatLng(bad, 1));
        }
        // Through assertEquals(Object, Object) these require an Integer for 12, a Long past int
        // range, and the text kept as a String for a1.
        assertEquals(12, getId("12"));
        assertEquals(1700000000000L, getId("1700000000000"));
        assertEquals("a1", getId("a1"));
    }
}

package io.dcloud.feature.weex.map.google.adapter;

import android.graphics.Color;
import android.location.Location;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * Conversions of page values: coordinates, ids, numbers and colours.
 */
public class MapResourceUtils {

    /**
     * Latitude and longitude may be numbers or numeric strings; null when either is missing or
     * not a number.
     */
    public static LatLng createLatLng(Object latitude, Object longitude) {
        if (latitude == null || longitude == null) {
            return null;
        }
        try {
            double lat = Double.parseDouble(latitude.toString()), lng = Double.parseDouble(longitude.toString());
            // Double.parseDouble accepts "NaN" and "Infinity". isFinite turns those into null as
            // well.
            return Double.isFinite(lat) && Double.isFinite(lng) ? new LatLng(lat, lng) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static LatLng createLatLng(JSONObject json) {
        if (json == null) {
            return null;
        }
        return createLatLng(json.get("latitude"), json.get("longitude"));
    }

    /**
     * Entries that are not objects or have no valid coordinates are skipped.
     */
    public static ArrayList<LatLng> createLatLngs(JSONArray points) {
        ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
        if (points == null) {
            return latLngs;
        }
        for (int i = 0; i < points.size(); i++) {
            Object point = points.get(i);
            LatLng latLng = point instanceof JSONObject ? createLatLng((JSONObject) point) : null;
            if (latLng != null) {
                latLngs.add(latLng);
            }
        }
        return latLngs;
    }

    /**
     * The marker id as the page gave it: a number where the id is numeric (a long beyond int,
     * e.g. a timestamp), else the text.
     */
    public static Object getId(String id) {
        try {
            long value = Long.parseLong(id);
            // Example: "12" gives the Integer 12, while "1700000000000" does not fit an int and
            // stays a Long.
            return value == (int) value ? (Object) (int) value : value;
        } catch (NumberFormatException e) {
            return id;
        }
    }

    public static boolean equalsLocation(Location a, Location b) {
        if (a == null || b == null) {
            // Two nulls count as equal; one null does not.
            return a == b;
        }
        return a.getLatitude() == b.getLatitude() && a.getLongitude() == b.getLongitude();
    }

    /**
     * The whole part of a numeric text such as "12" or "12.5"; 0 when it is not a number.
     */
    public static int getJSONIntValue(String value) {
        try {
            // Truncates toward zero: "-12.5" gives -12. Values beyond int clamp to its range. Null
            // throws inside the try and gives 0.
            return (int) Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A page colour, #RRGGBB or #RRGGBBAA (alpha last), as an Android colour; the default when
     * the value is missing or malformed.
     */
    public static int getColor(String color, int defColor) {
        if (color == null || !color.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})")) {
            return defColor;
        }
        long value = Long.parseLong(color.substring(1), 16);
        if (color.length() == 9) {
            // Alpha comes from the lowest byte. Example: "#FF000080" has alpha 0x80 = 128 and red
            // 255.
            return Color.argb((int) (value & 0xff), (int) (value >> 24 & 0xff), (int) (value >> 16 & 0xff), (int) (value >> 8 & 0xff));
        }
        // Six digits always mean fully opaque.
        return (int) (0xff000000L | value);
    }
}

// Stand-in for the page runtime (not served): value parsing (numbers or numeric strings).
package io.dcloud.feature.uniapp.utils;

public class UniUtils {
    public static int getInt(Object value) {
        return getInteger(value, 0);
    }

    public static Integer getInteger(Object value, Integer def) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return (int) Double.parseDouble(value.toString().trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static long getLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return (long) Double.parseDouble(value.toString().trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static float parseFloat(Object value) {
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        try {
            return Float.parseFloat(value.toString().trim());
        } catch (Exception e) {
            return 0;
        }
    }
}

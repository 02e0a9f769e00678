// Stand-in for the Weex page runtime (not served): value parsing.
package com.taobao.weex.utils;

public class WXUtils {
    // NaN when the value is null or not numeric.
    public static float getFloat(Object value) {
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        if (value == null) {
            return Float.NaN;
        }
        try {
            return Float.parseFloat(value.toString().trim());
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }
}

// Stand-in for the page runtime utilities (not served).
package io.dcloud.common.util;

public class PdrUtil {
    public static boolean isEmpty(Object value) {
        return value == null || "".equals(value);
    }
}

// Stand-in for the page runtime (not served): layout constants.
package io.dcloud.feature.uniapp.dom;

public class UniCSSConstants {
    public static boolean isUndefined(float value) {
        return Float.isNaN(value);
    }
}

// Stand-in for the page runtime (not served): viewport units to pixels.
package io.dcloud.feature.uniapp.utils;

import com.taobao.weex.utils.WXViewUtils;

public class UniViewUtils {
    public static float getRealPxByWidth(float units, float viewPortWidth) {
        return WXViewUtils.getRealPxByWidth(units, viewPortWidth);
    }
}

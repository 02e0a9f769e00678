// Stand-in for the Weex page runtime (not served): viewport units to pixels (px = units * screen width / viewport width).
package com.taobao.weex.utils;

import android.content.res.Resources;

public class WXViewUtils {
    private static float screenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static float getRealPxByWidth(float units, float viewPortWidth) {
        return units * screenWidth() / viewPortWidth;
    }

    public static float getRealSubPxByWidth(float units, float viewPortWidth) {
        return units * screenWidth() / viewPortWidth;
    }

    public static int getRealPxByWidth2(float units, float viewPortWidth) {
        return (int) getRealPxByWidth(units, viewPortWidth);
    }
}

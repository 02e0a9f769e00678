/*
 * A frame that only passes its Context to FrameLayout and adds no behaviour.
 */
package io.dcloud.feature.weex.map.google.ui;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 地图容器：承载地图view、控件和覆盖物view
 */
public class MapLayout extends FrameLayout {
    public MapLayout(Context context) {
        super(context);
    }
}

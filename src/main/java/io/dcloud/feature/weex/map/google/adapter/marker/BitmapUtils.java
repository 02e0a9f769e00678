package io.dcloud.feature.weex.map.google.adapter.marker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

/**
 * Draws a view, which is not attached to any window, into a bitmap for a marker icon.
 */
public class BitmapUtils {

    /**
     * Each dimension is measured exactly at the view's LayoutParams size when that is positive;
     * otherwise (no params, MATCH_PARENT, WRAP_CONTENT) at the view's natural size.
     */
    public static Bitmap fromView(Context context, View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // With no params, both sides are measured unspecified.
        int width = params != null ? params.width : 0;
        int height = params != null ? params.height : 0;
        view.measure(measureSpec(width), measureSpec(height));
        return fromView(context, view, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * Lays the view out at width x height and draws it; null when either size is not positive.
     * The caller owns the bitmap and may recycle it.
     */
    public static Bitmap fromView(Context context, View view, int width, int height) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        // A view that is not attached has no bounds until it is laid out, and it would draw
        // nothing.
        view.layout(0, 0, width, height);
        // ARGB_8888 keeps transparent areas, such as a label's background.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int measureSpec(int size) {
        if (size > 0) {
            return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        }
        // An explicit 0, MATCH_PARENT (-1) and WRAP_CONTENT (-2) all end up here.
        return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }
}

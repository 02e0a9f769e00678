package io.dcloud.feature.weex.map.google.adapter.marker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.utils.WXViewUtils;

import io.dcloud.feature.uniapp.utils.UniUtils;
import io.dcloud.feature.weex.map.google.adapter.MapResourceUtils;

/**
 * The text box shared by callouts and labels: its properties from the page JSON, and the
 * TextView that shows them. Lengths arrive in viewport units and are kept in pixels.
 */
public abstract class AbsMarkerTextView {

    /**
     * Kept so every update converts lengths with the same viewport width.
     */
    private final float mViewPortWidth;

    private String mContent;
    private int mColor;
    // Not positive when absent: the TextView keeps its default text size.
    private float mFontSize;
    private float mBorderRadius;
    private float mBorderWidth;
    private int mBorderColor;
    // Null when absent: getTextView picks the default for a callout or a label.
    private Integer mBgColor;
    private float mPadding;
    private String mDisplay;
    private String mTextAlign;

    public AbsMarkerTextView(JSONObject jsonProperty, float viewPortWidth) {
        mViewPortWidth = viewPortWidth;
        readProperties(jsonProperty);
    }

    /**
     * Re-reads every property; keys absent from the new JSON go back to their defaults.
     */
    public void update(JSONObject jsonProperty) {
        readProperties(jsonProperty);
    }

    private void readProperties(JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }
        // An absent content gives an empty text.
        mContent = json.containsKey("content") ? json.getString("content") : "";
        mColor = MapResourceUtils.getColor(json.getString("color"), Color.BLACK);
        mFontSize = getPx(json, "fontSize");
        mBorderRadius = getPx(json, "borderRadius");
        mBorderWidth = getPx(json, "borderWidth");
        mBorderColor = MapResourceUtils.getColor(json.getString("borderColor"), Color.BLACK);
        mBgColor = json.containsKey("bgColor") ? MapResourceUtils.getColor(json.getString("bgColor"), Color.WHITE) : null;
        mPadding = getPx(json, "padding");
        // display and textAlign keep any given text. Only ALWAYS, left and right change behaviour.
        mDisplay = json.containsKey("display") ? json.getString("display") : "BYCLICK";
        mTextAlign = json.containsKey("textAlign") ? json.getString("textAlign") : "center";
    }

    /**
     * 0 when absent, meaning no radius, no border and no padding.
     */
    private float getPx(JSONObject json, String key) {
        if (!json.containsKey(key)) {
            return 0;
        }
        return WXViewUtils.getRealSubPxByWidth(UniUtils.parseFloat(json.get(key)), mViewPortWidth);
    }

    /**
     * A callout without bgColor gets a white box, a label a transparent one. The padding is
     * measured inside the border, as in CSS.
     */
    public TextView getTextView(Context context, boolean isCallout) {
        TextView textView = new TextView(context);
        textView.setText(mContent);
        textView.setTextColor(mColor);
        if (mFontSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
        }

        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(mBorderRadius);
        background.setColor(mBgColor != null ? mBgColor : (isCallout ? Color.WHITE : Color.TRANSPARENT));
        if (mBorderWidth > 0) {
            // The stroke width is rounded to whole pixels, e.g. 1.6px becomes 2.
            background.setStroke(Math.round(mBorderWidth), mBorderColor);
        }
        textView.setBackground(background);

        // The border is drawn inside the view, so padding 10px with a 2px border gives 12px.
        int padding = Math.round(mPadding + mBorderWidth);
        textView.setPadding(padding, padding, padding, padding);

        // center, or any other value, centres the text both ways.
        if ("left".equals(mTextAlign)) {
            textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else if ("right".equals(mTextAlign)) {
            textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            textView.setGravity(Gravity.CENTER);
        }
        return textView;
    }

    /**
     * display ALWAYS: shown at once and not toggled by taps; anything else is BYCLICK.
     */
    public boolean isAlwaysDisPlay() {
        // Case is ignored, so "always" matches too.
        return "ALWAYS".equalsIgnoreCase(mDisplay);
    }
}

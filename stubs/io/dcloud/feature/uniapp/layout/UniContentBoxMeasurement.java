// Stand-in for the page runtime (not served): lets a component size itself during layout.
package io.dcloud.feature.uniapp.layout;

public abstract class UniContentBoxMeasurement {
    protected float mMeasureWidth;
    protected float mMeasureHeight;

    public abstract void measureInternal(float width, float height, int widthMeasureMode, int heightMeasureMode);

    public abstract void layoutBefore();

    public abstract void layoutAfter(float computedWidth, float computedHeight);

    // Runtime side: layout asks for the size.
    public void measure(float width, float height, int widthMeasureMode, int heightMeasureMode) {
        mMeasureWidth = width;
        measureInternal(width, height, widthMeasureMode, heightMeasureMode);
    }

    public float getWidth() {
        return mMeasureWidth;
    }

    public float getHeight() {
        return mMeasureHeight;
    }
}

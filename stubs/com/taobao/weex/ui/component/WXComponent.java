// Stand-in for the Weex page runtime (not served): a page element with its attributes, styles, events and host view.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.taobao.weex.WXSDKInstance;

import io.dcloud.feature.uniapp.layout.UniContentBoxMeasurement;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;

import java.util.Map;
import java.util.Set;

public class WXComponent<T extends View> {
    private final WXSDKInstance mInstance;
    private final AbsVContainer mParent;
    private final AbsComponentData mData;
    private T mHost;
    private UniContentBoxMeasurement mContentBoxMeasurement;

    public WXComponent(WXSDKInstance instance, AbsVContainer parent, AbsComponentData data) {
        mInstance = instance;
        mParent = parent;
        mData = data;
        instance.registerComponent(this);
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    public Context getContext() {
        return mInstance.getContext();
    }

    public Map<String, Object> getAttrs() {
        return mData.getAttrs();
    }

    public Map<String, Object> getStyles() {
        return mData.getStyles();
    }

    public Set<String> getEvents() {
        return mData.getEvents();
    }

    public String getRef() {
        return mData.getRef();
    }

    public AbsVContainer getParent() {
        return mParent;
    }

    public boolean containsEvent(String type) {
        return getEvents().contains(type);
    }

    public void fireEvent(String type, Map<String, Object> params) {
        mInstance.fireEvent(getRef(), type, params, null);
    }

    public void updateAttrs(Map<String, Object> newAttrs) {
        // Only merges the attributes; Weex itself also calls the property setter for each changed
        // attribute.
        getAttrs().putAll(newAttrs);
    }

    protected T initComponentHostView(Context context) {
        return null;
    }

    public void createView() {
        mHost = initComponentHostView(getContext());
        Object backgroundColor = getStyles().get("backgroundColor");
        if (backgroundColor != null) {
            // Only backgroundColor is applied, through Color.parseColor, which throws on forms
            // like #fff; Weex itself applies all styles and accepts such colour forms.
            mHost.setBackgroundColor(Color.parseColor(backgroundColor.toString()));
        }
    }

    public T getHostView() {
        return mHost;
    }

    public void setContentBoxMeasurement(UniContentBoxMeasurement contentBoxMeasurement) {
        mContentBoxMeasurement = contentBoxMeasurement;
    }

    public UniContentBoxMeasurement getContentBoxMeasurement() {
        return mContentBoxMeasurement;
    }

    public void onActivityPause() {
    }

    public void onActivityResume() {
    }

    public void onActivityDestroy() {
    }

    public void destroy() {
    }
}

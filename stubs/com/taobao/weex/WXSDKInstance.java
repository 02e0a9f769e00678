// Stand-in for the Weex page runtime (not served): one page instance, its viewport, show event, components and events.
package com.taobao.weex;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.taobao.weex.ui.component.WXComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WXSDKInstance {
    public interface FrameViewEventListener {
        void onShowAnimationEnd();
    }

    private final Context mContext;
    /**
     * Always 750 here; Weex lets the viewport width be set.
     */
    private final float mViewPortWidth = 750;
    private boolean mFrameViewShow = false;
    private final List<FrameViewEventListener> mFrameViewEventListeners = new ArrayList<>();
    private final Map<String, WXComponent> mComponents = new HashMap<>();

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public float getInstanceViewPortWidthWithFloat() {
        return mViewPortWidth;
    }

    public Uri rewriteUri(Uri uri, String type) {
        return uri;
    }

    public void addFrameViewEventListener(FrameViewEventListener listener) {
        mFrameViewEventListeners.add(listener);
    }

    public void removeFrameViewEventListener(FrameViewEventListener listener) {
        mFrameViewEventListeners.remove(listener);
    }

    public boolean isFrameViewShow() {
        return mFrameViewShow;
    }

    // Runtime side: the page show animation has ended. Listeners may remove themselves, so a copy is walked.
    public void onShowAnimationEnd() {
        mFrameViewShow = true;
        for (FrameViewEventListener listener : new ArrayList<>(mFrameViewEventListeners)) {
            listener.onShowAnimationEnd();
        }
    }

    public void fireEvent(String ref, String type, Map<String, Object> data, Map<String, Object> domChanges) {
        // Only logged; Weex sends the event to the page script.
        Log.i("WXSDKInstance", "fireEvent " + type + " ref=" + ref + " data=" + data);
    }

    public WXComponent getComponent(String ref) {
        return mComponents.get(ref);
    }

    // Runtime side: called by each component's constructor.
    public void registerComponent(WXComponent component) {
        mComponents.put(component.getRef(), component);
    }
}

// Stand-in for the page runtime's cover-view element (not served): a FrameLayout showing its "text" attribute.
package io.dcloud.feature.weex.extend;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.component.WXComponent;

import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniVContainer;

import java.util.HashMap;
import java.util.Map;

public class DCCoverViewComponent extends UniVContainer<FrameLayout> {
    private TextView mTextView;

    public DCCoverViewComponent(WXSDKInstance instance, AbsVContainer parent, AbsComponentData data) {
        super(instance, parent, data);
    }

    @Override
    protected FrameLayout initComponentHostView(Context context) {
        FrameLayout layout = new FrameLayout(context);
        mTextView = new TextView(context);
        mTextView.setTextColor(Color.BLACK);
        mTextView.setBackgroundColor(Color.WHITE);
        layout.addView(mTextView);
        refreshText();
        return layout;
    }

    @Override
    public void updateAttrs(Map<String, Object> newAttrs) {
        super.updateAttrs(newAttrs);
        refreshText();
        // The nearest component with a marker-id (this one included) names the marker; the first
        // ancestor that takes cover view updates is told.
        Object markerId = null;
        WXComponent component = this;
        while (component != null) {
            if (markerId == null && component.getAttrs() != null) {
                markerId = component.getAttrs().get("marker-id");
            }
            if (component != this && component instanceof IDCCoverViewUpdate) {
                if (markerId != null) {
                    Map<String, Object> params = new HashMap<>();
                    params.put(markerId.toString(), getRef());
                    ((IDCCoverViewUpdate) component).update(params);
                }
                return;
            }
            component = component.getParent();
        }
    }

    private void refreshText() {
        if (mTextView != null) {
            Object text = getAttrs().get("text");
            mTextView.setText(text == null ? "" : text.toString());
        }
    }
}

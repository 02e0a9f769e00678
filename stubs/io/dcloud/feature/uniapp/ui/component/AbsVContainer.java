// Stand-in for the page runtime (not served): a page element that holds child elements.
package io.dcloud.feature.uniapp.ui.component;

import android.view.ViewGroup;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.component.WXComponent;

import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

import java.util.ArrayList;
import java.util.List;

public class AbsVContainer<T extends ViewGroup> extends WXComponent<T> {
    private final List<WXComponent> mChildren = new ArrayList<>();

    public AbsVContainer(WXSDKInstance instance, AbsVContainer parent, AbsComponentData data) {
        super(instance, parent, data);
    }

    // Records the child only; index -1 means at the end.
    public void addChild(WXComponent child, int index) {
        if (index < 0 || index > mChildren.size()) {
            mChildren.add(child);
        } else {
            mChildren.add(index, child);
        }
    }

    public int getChildCount() {
        return mChildren.size();
    }

    public WXComponent getChild(int index) {
        return mChildren.get(index);
    }
}

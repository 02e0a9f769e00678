// Stand-in for the page runtime (not served): the container base that the page runtime's components extend.
package io.dcloud.feature.uniapp.ui.component;

import android.view.ViewGroup;

import com.taobao.weex.WXSDKInstance;

import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

public class UniVContainer<T extends ViewGroup> extends AbsVContainer<T> {
    public UniVContainer(WXSDKInstance instance, AbsVContainer parent, AbsComponentData data) {
        super(instance, parent, data);
    }
}

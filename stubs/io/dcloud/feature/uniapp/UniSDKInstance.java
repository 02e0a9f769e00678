// Stand-in for the page runtime (not served): the page runtime's flavour of the page instance.
package io.dcloud.feature.uniapp;

import android.content.Context;

import com.taobao.weex.WXSDKInstance;

public class UniSDKInstance extends WXSDKInstance {
    public UniSDKInstance(Context context) {
        super(context);
    }
}

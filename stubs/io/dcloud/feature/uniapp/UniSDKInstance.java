// Stand-in for the uni-app page runtime (not served): the uni-app flavour of the page instance.
package io.dcloud.feature.uniapp;

import android.content.Context;

import com.taobao.weex.WXSDKInstance;

public class UniSDKInstance extends WXSDKInstance {
    public UniSDKInstance(Context context) {
        super(context);
    }
}

// Stand-in for the Weex page runtime (not served): a callback into the page script.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}

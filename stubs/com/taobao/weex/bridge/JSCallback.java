/* Stand-in for the Weex SDK (com.taobao.weex, not served; the code uses its pre-0.20 API): an engine that runs no
   JS bundle. The page's callback that a module method answers. */
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}

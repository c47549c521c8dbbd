/* Stand-in for the Weex SDK (com.taobao.weex, not served; the code uses its pre-0.20 API): an engine that runs no
   JS bundle. How a page is rendered. */
package com.taobao.weex;

public enum WXRenderStrategy {
    APPEND_ASYNC
}

/* Stand-in for the Weex SDK (com.taobao.weex, not served; the code uses its pre-0.20 API): an engine that runs no
   JS bundle. The quality asked for an image. */
package com.taobao.weex.dom;

public enum WXImageQuality {
    NORMAL
}

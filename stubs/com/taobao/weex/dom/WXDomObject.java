/* Stand-in for the Weex SDK (com.taobao.weex, not served; the code uses its pre-0.20 API): an engine that runs no
   JS bundle. A page node. */
package com.taobao.weex.dom;

public class WXDomObject implements ImmutableDomObject {
}

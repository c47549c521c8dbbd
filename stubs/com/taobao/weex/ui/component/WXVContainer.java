/* Stand-in for the Weex SDK (com.taobao.weex, not served; the code uses its pre-0.20 API): an engine that runs no
   JS bundle. A component that holds child components (their views are laid out by the engine, so none here). */
package com.taobao.weex.ui.component;

import android.view.ViewGroup;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;

public abstract class WXVContainer<T extends ViewGroup> extends WXComponent<T> {

    public WXVContainer(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    public void addChild(WXComponent child) {
    }
}

/* Stand-in for the Weex SDK (com.taobao.weex, not served; the code uses its pre-0.20 API): an engine that runs no
   JS bundle. A page instance: it belongs to its context; rendering a bundle
   makes no view here and tells the render listener that the engine is not available. */
package com.taobao.weex;

import android.content.Context;

import java.util.Map;

public class WXSDKInstance {
    public static final String ERR_ENGINE_UNAVAILABLE = "wx_engine_unavailable";

    private Context context;
    private IWXRenderListener renderListener;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        this.renderListener = listener;
    }

    public void renderByUrl(String pageName, String url, Map<String, Object> options, String jsonInitData,
                            WXRenderStrategy flag) {
        if (renderListener != null) {
            renderListener.onException(this, ERR_ENGINE_UNAVAILABLE, "weex engine not available, can't render " + url);
        }
    }

    public void onActivityDestroy() {
        renderListener = null;
        context = null;
    }
}

/* Stand-in for the Weex SDK (com.taobao.weex, not served; the code uses its pre-0.20 API): an engine that runs no
   JS bundle. Posts work to the main thread. */
package com.taobao.weex;

import android.os.Handler;
import android.os.Looper;

public class WXSDKManager {
    private static final WXSDKManager INSTANCE = new WXSDKManager();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public static WXSDKManager getInstance() {
        return INSTANCE;
    }

    public void postOnUiThread(Runnable runnable, long delayMillis) {
        uiHandler.postDelayed(runnable, delayMillis);
    }
}

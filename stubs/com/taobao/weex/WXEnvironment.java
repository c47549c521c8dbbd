/* Stand-in for the Weex SDK (com.taobao.weex, not served; the code uses its pre-0.20 API): an engine that runs no
   JS bundle. The application the engine was initialised with. */
package com.taobao.weex;

import android.app.Application;

public class WXEnvironment {
    static Application sApplication;

    public static Application getApplication() {
        return sApplication;
    }
}

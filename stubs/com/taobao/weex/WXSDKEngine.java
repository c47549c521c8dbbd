/* Stand-in for the Weex SDK (com.taobao.weex, not served; the code uses its pre-0.20 API): an engine that runs no
   JS bundle. Initialising keeps the application; registered components and modules are never instantiated, as no page
   is ever rendered. */
package com.taobao.weex;

import android.app.Application;

import com.taobao.weex.common.WXException;

public class WXSDKEngine {

    public static void initialize(Application application, InitConfig config) {
        WXEnvironment.sApplication = application;
    }

    public static boolean registerComponent(String type, Class clazz) throws WXException {
        return true;
    }

    public static boolean registerModule(String moduleName, Class moduleClass) throws WXException {
        return true;
    }
}

/* Stand-in for the TuSDK image SDK (not served). Replaces ContextUtils: the app's name, for messages. */
package org.lasque.tusdk.core.utils;

import android.content.Context;

public class ContextUtils {
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}

/* Stand-in for Kingsoft Cloud's stat library (com.ksy.statlibrary, not served). Replaces ContextUtil, which hands
 * the SDK the application context: here the running application. */
package com.ksy.statlibrary.util;

import android.content.Context;

public class ContextUtil {

    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}

/*
 * Sets up TuSdk: debug logging is switched off first, then init receives the application context
 * rather than the context passed in. Passing an Activity therefore still hands the SDK only the
 * application context.
 */
package com.valsaro.android.filter;

import android.content.Context;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import org.lasque.tusdk.core.TuSdk;

public class FilterInitial {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static void init(Context context) {
        if (PatchProxy.isSupport(new Object[]{context}, null, changeQuickRedirect, true, 115, new Class[]{Context.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{context}, null, changeQuickRedirect, true, 115, new Class[]{Context.class}, Void.TYPE);
            return;
        }
        TuSdk.enableDebugLog(false);
        TuSdk.init(context.getApplicationContext(), "YOUR_TUSDK_APP_KEY", null);
    }
}

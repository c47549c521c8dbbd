/* Stand-in for the TuSDK image SDK (not served). Replaces TLog, the SDK's log: on android.util.Log. */
package org.lasque.tusdk.core.utils;

import android.util.Log;

public class TLog {
    public static void e(String format, Object... args) {
        Log.e("TuSdk", args.length == 0 ? format : String.format(format, args));
    }
}

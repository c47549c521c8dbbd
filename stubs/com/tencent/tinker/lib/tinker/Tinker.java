/* Stand-in for the Tinker hot-patch host (com.tencent.tinker, not served): one Tinker per process; it never
   holds a loaded patch. */
package com.tencent.tinker.lib.tinker;

import android.content.Context;

public final class Tinker {
    private static Tinker instance;

    private Tinker() {
    }

    public static synchronized Tinker with(Context context) {
        if (instance == null) {
            instance = new Tinker();
        }
        return instance;
    }
}

/* Stand-in for the Tinker hot-patch host (com.tencent.tinker, not served): the retry switch for failed patches (nothing to retry). */
package com.tencent.tinker.lib.util;

import android.content.Context;

public final class UpgradePatchRetry {
    private static UpgradePatchRetry instance;

    private boolean retryEnable;

    private UpgradePatchRetry() {
    }

    public static synchronized UpgradePatchRetry getInstance(Context context) {
        if (instance == null) {
            instance = new UpgradePatchRetry();
        }
        return instance;
    }

    public void setRetryEnable(boolean retryEnable) {
        this.retryEnable = retryEnable;
    }
}

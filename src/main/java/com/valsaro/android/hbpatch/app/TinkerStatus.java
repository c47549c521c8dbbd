/*
 * Exposes a private installed flag through a getter and defines the screen-off callback that
 * ScreenReceiver invokes.
 */
package com.valsaro.android.hbpatch.app;

public final class TinkerStatus {

    private static boolean installed = false;

    public static boolean isInstalled() {
        return installed;
    }

    public static class ScreenReceiverUtils {

    }

    /**
     * 熄屏回调接口
     */
    public interface ScreenOffCallback {
        void onScreenOff();
    }
}

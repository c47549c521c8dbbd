/*
 * Listens for screen-off broadcasts. On the first one it unregisters itself, then invokes the
 * optional callback, so each registration fires the callback at most once.
 */
package com.valsaro.android.hbpatch.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.tinker.lib.util.TinkerLog;

/**
 * 熄屏广播接收器，收到熄屏广播后注销自身并回调
 */
class ScreenReceiver extends BroadcastReceiver {
    TinkerStatus.ScreenOffCallback screenOffCallback;


    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent becomes an empty action, which matches no case and is only logged.
        String action = intent == null ? "" : intent.getAction();
        TinkerLog.i("Tinker.TinkerServerUtils", "ScreenReceiver action [%s] ", action);

        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            context.unregisterReceiver(this);
            if (screenOffCallback != null) {
                screenOffCallback.onScreenOff();
            }
        }
    }
}

/*
 * Forwards each received broadcast to WakeupScheduler.dispatch. The alarm action is sent as kind 0
 * with no extra; any other action is sent as kind 3 with the action string. A battery-change
 * broadcast that reports the charging status also starts ImageSyncService.
 */
package com.obterel.yuerbao.wakeup.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.text.TextUtils;
import android.util.Log;

import com.obterel.yuerbao.wakeup.WakeupConfig;
import com.obterel.yuerbao.wakeup.WakeupScheduler;
import com.valsaro.android.image.service.ImageSyncService;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class WakeupReceiver extends BroadcastReceiver {

    /**
     * PatchProxy.isSupport checks this field against each method's id. When it returns true, the
     * call goes to accessDispatch and the method body after the check does not run.
     */
    public static ChangeQuickRedirect patchRedirect;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (PatchProxy.isSupport(new Object[]{context, intent}, this, patchRedirect, false, 11401, new Class[]{Context.class, Intent.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{context, intent}, this, patchRedirect, false, 11401, new Class[]{Context.class, Intent.class}, Void.TYPE);
            return;
        }
        String action = intent.getAction();
        if (WakeupConfig.debug) {
            Log.e(WakeupConfig.TAG, "[onReceive] intent action: " + action);
        }

        // 0：定时任务唤醒；3：其它广播唤醒
        if (TextUtils.equals(action, "com.valsaro.android.alarm")) {
            // Battery-change broadcasts reach dispatch as kind 3 before the charging check below
            // runs.
            WakeupScheduler.dispatch(context, 0, null);
        } else {
            WakeupScheduler.dispatch(context, 3, action);
        }

        // 注释：充电时开始同步本地图片
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            // A missing status extra falls back to BATTERY_STATUS_UNKNOWN, so it counts as not
            // charging. BATTERY_STATUS_FULL does not start the sync either.
            boolean isCharging = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN) == BatteryManager.BATTERY_STATUS_CHARGING;
            if (isCharging) {
                // startService can throw, for example when the platform refuses to start a service
                // from the background. The error is only printed and the receiver returns
                // normally.
                try {
                    Intent serviceIntent = new Intent(context, ImageSyncService.class);
                    context.startService(serviceIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

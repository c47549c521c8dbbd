/*
 * Extends the base delegate's startup with action routing, and floating-window lifecycle callbacks
 * in the main process. It also adds a startup-time log in debug mode and installs LeakCanary on
 * debuggable builds.
 */
package com.obterel.yuerbao;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.obterel.yuerbao.main.activity.SplashActivity;
import com.obterel.yuerbao.main.activity.SplashAdActivity;
import com.obterel.yuerbao.time.floating.FloatingWindowCallbacks;
import com.valsaro.android.action.ActionSender;
import com.valsaro.android.utils.AppInfoUtils;
import com.valsaro.android.utils.DeviceUtils;
import com.valsaro.android.utils.LogUtils;
import com.squareup.leakcanary.LeakCanary;

public class YuerbaoAppLike extends AppLike {

    public YuerbaoAppLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                          long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag,
                applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onCreate() {
        // startTime is taken before super.onCreate, so the logged duration includes all of the
        // base setup.
        long startTime = System.currentTimeMillis();
        super.onCreate();

        // action 初始化
        ActionSender.registerHandlers(new ActionRouteTable());

        // Only the process named after the package registers the floating-window callbacks, and
        // the two splash activities are passed to them.
        if (AppInfoUtils.isCurrentProcess(getApplication(), getApplication().getPackageName()))
            getApplication().registerActivityLifecycleCallbacks(new FloatingWindowCallbacks(SplashActivity.class, SplashAdActivity.class));

        if (LogUtils.debugEnabled) {
            Log.e("devlog", AppInfoUtils.getProcessName(getApplication())+" : "+(System.currentTimeMillis() - startTime));
        }

        // In LeakCanary's separate analyzer process, returning here skips installing LeakCanary
        // again.
        if (LeakCanary.isInAnalyzerProcess(getApplication())) {
            return;
        }

        if (DeviceUtils.isDebuggable()) {
            LeakCanary.install(getApplication());
        }
    }
}

/*
 * Application delegate loaded by the Tinker shell. When the base context attaches, it installs
 * multidex and then Tinker with its crash handler. onCreate sets up global config and debug
 * logging, crash reporting, patch reporting and the process helper, and records launch steps
 * before and after. firstInit must run before initCrashReport and PatchInitializer, because both
 * read LogUtils.debugEnabled and firstInit is what sets it.
 */
package com.obterel.yuerbao;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.process.ProcessHelper;
import com.valsaro.android.analyse.monitor.LaunchMonitor;
import com.valsaro.android.hbpatch.app.PatchInitializer;
import com.valsaro.android.hbpatch.app.TinkerManager;
import com.valsaro.android.hbpatch.app.reporter.PatchEventReporter;
import com.valsaro.android.utils.AppConfig;
import com.valsaro.android.utils.AppInfoUtils;
import com.valsaro.android.utils.DeviceUtils;
import com.valsaro.android.utils.LogUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.loader.app.DefaultApplicationLike;

import java.util.Map;

public class AppLike extends DefaultApplicationLike {
    private static final String TAG = "Tinker.MineBexApplicationLike";

    public AppLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
        long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag,
            applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        /**** TinkerManager ****/
        MultiDex.install(base);
        TinkerManager.setApplicationLike(this);
        TinkerManager.installCrashHandler();
        TinkerManager.setRetryEnabled(true);
        TinkerManager.installTinker(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Launch steps 1 and 2 bracket the whole body of onCreate.
        LaunchMonitor.getInstance().recordStep(1);
        firstInit();
        initCrashReport();

        Application application = getApplication();
        // The listener only logs each patch event and its values through TinkerLog; the reporter
        // instance is not stored anywhere.
        new PatchEventReporter().setEventListener(new PatchEventReporter.EventListener() {
            @Override
            public void onEvent(String event, Map<String, Object> values) {
                TinkerLog.i(TAG, "event: " + event + ", value: " + values.toString());
            }
        });
        // Patch setup runs only when the application is non-null; the version name and channel are
        // read from that application.
        if (application != null) {
            final String version = AppInfoUtils.getAppVersionName(application);
            final String channel = AppInfoUtils.getChannel(application);
            Log.i("Tinker", "channel: " + channel + ", debug: " + LogUtils.debugEnabled);
            PatchInitializer.init(application, Tinker.with(application), 3, "", version, channel, LogUtils.debugEnabled);
        }
        ProcessHelper.getInstance(getApplication()).init(getApplication());
        LaunchMonitor.getInstance().recordStep(2);
    }

    private void firstInit() {
        AppConfig.initApp(getApplication());
        AppConfig.setPackageName("yuerbao");
        // Debug logging first follows the device's debuggable flag; when that is off, a stored
        // boolean preference can still switch it on.
        LogUtils.debugEnabled = DeviceUtils.isDebuggable();

        if (!LogUtils.debugEnabled){
            LogUtils.debugEnabled = PreferenceUtils.getBoolean(getApplication(), "dosomethings");
        }
    }

    // 崩溃分析
    private void initCrashReport() {
        Log.i("channel", "" + AppInfoUtils.getChannel(getApplication()));
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplication());
        strategy.setAppChannel(AppInfoUtils.getChannel(getApplication()));
        strategy.setAppVersion(AppInfoUtils.getAppVersionName(getApplication()));
        strategy.setAppPackageName(getApplication().getPackageName());
        // Crash reports are delayed by 20000 ms, which is 20 seconds.
        strategy.setAppReportDelay(20000);
        // debugEnabled sets the reporter's debug mode here and, below, whether the device is
        // flagged for development.
        CrashReport.initCrashReport(getApplication(), "YOUR_BUGLY_APP_ID", LogUtils.debugEnabled, strategy);
        // A user id is attached only when someone is logged in; otherwise reports carry no user
        // id.
        if (AccountManager.getInstance().isLoggedIn())
            CrashReport.setUserId("" + AccountManager.getInstance().getUserInfo().mUId);
        CrashReport.setIsDevelopmentDevice(getApplication(), LogUtils.debugEnabled);
    }
}

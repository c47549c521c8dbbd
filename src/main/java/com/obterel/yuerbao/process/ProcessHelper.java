package com.obterel.yuerbao.process;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.minebex.common.analyse.AnalyseAgent;
import com.obterel.yuerbao.YuerbaoAnalyseConfig;
import com.obterel.yuerbao.job.JobManager;
import com.obterel.yuerbao.utils.CheckServiceRouter;
import com.obterel.yuerbao.wakeup.receiver.WakeupReceiver;
import com.obterel.yuerbao.weex.WeexInit;
import com.valsaro.android.ad.AdRequests;
import com.valsaro.android.filter.FilterInitial;
import com.valsaro.android.net.HttpClientManager;
import com.valsaro.android.update.UpdateAgent;
import com.valsaro.android.utils.AppInfoUtils;
import com.valsaro.android.utils.LogUtils;
import com.valsaro.dns.dnscache.HttpDnsManager;

/**
 * The start of each process of the app, run from AppLike.onCreate: every process gets the network
 * set up; the main process (named as the package) also gets the app's services going.
 */
public class ProcessHelper {
    private static ProcessHelper instance;

    private final boolean mainProcess;

    private ProcessHelper(Context context) {
        mainProcess = AppInfoUtils.isCurrentProcess(context, context.getPackageName());
    }

    public static synchronized ProcessHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ProcessHelper(context);
        }
        return instance;
    }

    public void init(Application application) {
        HttpClientManager.setDebugLogEnabled(LogUtils.debugEnabled);
        HttpClientManager.setConfigProvider(new YuerbaoApiConfigProvider());
        AdRequests.setProvider(new YuerbaoAdProvider());
        HttpDnsManager.init(application);

        if (!mainProcess) {
            return;
        }
        AnalyseAgent.getInstance().init(application, new YuerbaoAnalyseConfig());
        UpdateAgent.init(application);
        // Activity tracking (ActivityHelper.isActivityOpen) and the service check on each return to the front.
        application.registerActivityLifecycleCallbacks(new CheckServiceRouter());
        FilterInitial.init(application);
        WeexInit.init(application);
        // Background jobs, alarms, reminders and the sync account.
        JobManager.wakeUp(application);
        // Charging starts the image sync: Android hands BATTERY_CHANGED only to receivers registered in code.
        application.registerReceiver(new WakeupReceiver(), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }
}

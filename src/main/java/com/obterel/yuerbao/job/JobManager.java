/*
 * Re-arms background work in one pass: restores repeating alarms, replaces the scheduled jobs and
 * alarms by cancelling before scheduling, then sets up the sync account. An exception stops the
 * remaining steps and is reported to Bugly instead of propagating.
 */
package com.obterel.yuerbao.job;

import android.content.Context;
import android.util.Log;

import com.obterel.yuerbao.hybrid.alarm.RepeatAlarmScheduler;
import com.obterel.yuerbao.job.alarm.AlarmScheduler;
import com.obterel.yuerbao.job.jobscheduler.JobSchedulerHelper;
import com.obterel.yuerbao.job.sync.SyncAccountHelper;
import com.valsaro.android.utils.LogUtils;
import com.tencent.bugly.crashreport.CrashReport;

public class JobManager {

    public static String logTag = "JobManager";

    public static void wakeUp(Context context) {
        if (LogUtils.debugEnabled) {
            Log.e(logTag, "wake up start");
        }
        try {
            RepeatAlarmScheduler.restoreAll();

            // Only one of the two pairs acts on a device: the job helper returns early without
            // JobScheduler, the alarm scheduler returns early with it.
            JobSchedulerHelper.cancelJobs(context);
            JobSchedulerHelper.scheduleJobs(context);

            AlarmScheduler.cancelAlarms(context);
            AlarmScheduler.startAlarms(context);

            SyncAccountHelper.setupSyncAccount(context);
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

}

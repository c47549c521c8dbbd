/*
 * Registers and removes the three JobScheduler jobs that drive background work when the platform
 * has JobScheduler. scheduleJobs builds each JobInfo with a fixed id and schedules it; scheduling
 * an id that is already pending replaces that job, and JobManager cancels all three first anyway.
 * cancelJobs removes the same ids, so the ids here and in scheduleJobs must stay in step. Both
 * return without effect when JobScheduler is unavailable or context is null.
 */
package com.obterel.yuerbao.job.jobscheduler;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;

import com.obterel.yuerbao.job.JobManager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valsaro.android.utils.LogUtils;
import com.valsaro.android.utils.VersionUtils;

import java.util.Calendar;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerHelper {

    public static void scheduleJobs(Context context) {
        if (!VersionUtils.isJobSchedulerAvailable() || context == null) {
            return;
        } else {
            if (LogUtils.debugEnabled) {
                Log.d(JobManager.logTag, "[startJobService]");
            }
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

            // Job 909 runs WakeJobService every two hours, only while charging and with any
            // network connection.
            JobInfo.Builder builder = new JobInfo.Builder(909, new ComponentName(context, WakeJobService.class));
            builder.setPeriodic(2 * DateUtils.HOUR_IN_MILLIS)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setRequiresCharging(true)
                    .setRequiresDeviceIdle(false);
            try {
                // schedule returns RESULT_SUCCESS (1) or RESULT_FAILURE (0), so <= 0 means
                // failure; an invalid JobInfo instead throws IllegalArgumentException, caught here
                // so the following jobs are still scheduled.
                if (jobScheduler.schedule(builder.build()) <= 0) {
                    //If something goes wrong
                    Log.e(JobManager.logTag, "wakeupBuilder schedule error");
                }
            } catch (IllegalArgumentException e) {
                ThrowableExtension.printStackTrace(e);
            }

            // Job 910 runs FaceCheckerJobService every five hours and, unlike 909, also requires
            // the device to be idle.
            JobInfo.Builder faceBuilder = new JobInfo.Builder(910, new ComponentName(context, FaceCheckerJobService.class));
            faceBuilder.setPeriodic(5 * DateUtils.HOUR_IN_MILLIS)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setRequiresCharging(true)
                    .setRequiresDeviceIdle(true);
            try {
                if (jobScheduler.schedule(faceBuilder.build()) <= 0) {
                    //If something goes wrong
                    Log.e(JobManager.logTag, "faceBuilder schedule error");
                }
            } catch (IllegalArgumentException e) {
                ThrowableExtension.printStackTrace(e);
            }

            Calendar triggerTime = Calendar.getInstance();
            triggerTime.set(Calendar.MINUTE, 0);
            triggerTime.set(Calendar.SECOND, 0);
            triggerTime.set(Calendar.MILLISECOND, 0);
            // Today at 20:00 local time, kept even when that hour has already passed: the deadline is then now,
            // as the alarm fallback's past start time fires at once.
            triggerTime.set(Calendar.HOUR_OF_DAY, 20);

            // Job 911 is one-shot, not periodic: its deadline is the time left until 20:00, e.g.
            // 45 minutes at 19:15, and Math.max keeps it at zero once 20:00 has passed. Nothing in
            // this helper repeats it, so it runs again only after another scheduleJobs call.
            JobInfo.Builder sdBuilder = new JobInfo.Builder(911, new ComponentName(context, SdCheckJobService.class));
            sdBuilder.setOverrideDeadline(Math.max(0, triggerTime.getTimeInMillis() - System.currentTimeMillis()))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setRequiresCharging(false)
                    .setRequiresDeviceIdle(false);
            try {
                if (jobScheduler.schedule(sdBuilder.build()) <= 0) {
                    //If something goes wrong
                    Log.e(JobManager.logTag, "sdBuilder schedule error");
                }
            } catch (IllegalArgumentException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    public static void cancelJobs(Context context) {
        if (!VersionUtils.isJobSchedulerAvailable() || context == null) {
            return;
        }
        if (LogUtils.debugEnabled) {
            Log.d(JobManager.logTag, "[stopJobService]");
        }
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // getSystemService can return null here; cancelling an id that is not scheduled has no
        // effect.
        if (jobScheduler != null) {
            jobScheduler.cancel(909);
            jobScheduler.cancel(910);
            jobScheduler.cancel(911);
        }
    }

}

/*
 * Work for the one-shot JobScheduler job 911: on start it calls PushWakeHelper.triggerPush and
 * returns false, marking the job done straight away. onStopJob only logs and also returns false,
 * so a stopped run is not retried.
 */
package com.obterel.yuerbao.job.jobscheduler;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.util.Log;

import com.obterel.yuerbao.job.JobManager;
import com.obterel.yuerbao.job.utils.PushWakeHelper;
import com.valsaro.android.utils.LogUtils;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SdCheckJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        if (LogUtils.debugEnabled) {
            Log.d(JobManager.logTag, "[SdCheckJobService] onStartJob");
        }

        // JobService callbacks run on the main thread, so this call should return quickly.
        PushWakeHelper.triggerPush();
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (LogUtils.debugEnabled) {
            Log.d(JobManager.logTag, "[SdCheckJobService] onStopJob");
        }
        return false;
    }

}

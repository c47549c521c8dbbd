/*
 * Work for the periodic JobScheduler job 909: it hands off to WakeupScheduler.schedule with the
 * application context, the value 2 and a null third argument, then returns false so the job ends
 * at once. onStopJob only logs, under a label different from this class name, and requests no
 * retry.
 */
package com.obterel.yuerbao.job.jobscheduler;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.util.Log;

import com.obterel.yuerbao.job.JobManager;
import com.obterel.yuerbao.wakeup.WakeupScheduler;
import com.valsaro.android.utils.LogUtils;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class WakeJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        if (LogUtils.debugEnabled) {
            Log.d(JobManager.logTag, "[WakeJobService] onStartJob");
        }
        WakeupScheduler.schedule(getApplicationContext(), 2, null);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (LogUtils.debugEnabled) {
            Log.d(JobManager.logTag, "[BlackJobSchedulerService] onStopJob");
        }
        return false;
    }
}

/*
 * JobService that, whenever the scheduler runs it, calls WakeupScheduler.schedule with arguments 2
 * and null, then reports the job finished; both callbacks log only when WakeupConfig.DEBUG is set.
 */
package com.obterel.yuerbao.wakeup.jobscheduler;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.util.Log;

import com.obterel.yuerbao.wakeup.WakeupConfig;
import com.obterel.yuerbao.wakeup.WakeupScheduler;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * JobService exists only from API 21, matching the annotation's target level for lint.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulersService extends JobService {
    public static ChangeQuickRedirect changeQuickRedirect;
    
    @Override
    public boolean onStartJob(JobParameters p) {
        if (PatchProxy.isSupport(new Object[]{p}, this, changeQuickRedirect, false, 11399, new Class[]{JobParameters.class}, Boolean.TYPE)) {
            return ((Boolean) PatchProxy.accessDispatch(new Object[]{p}, this, changeQuickRedirect, false, 11399, new Class[]{JobParameters.class}, Boolean.TYPE)).booleanValue();
        }
        if (WakeupConfig.DEBUG) {
            Log.d(WakeupConfig.TAG, "[JobSchedulersService] onStartJob");
        }
        // The call returns before onStartJob does, and returning false tells the scheduler this
        // job holds no ongoing work.
        WakeupScheduler.schedule(getApplicationContext(), 2, null);
        return false;
    }
    
    @Override
    public boolean onStopJob(JobParameters p) {
        // Returns false on every path, patched case aside, so a stop never asks for the job to be
        // rescheduled.
        if (PatchProxy.isSupport(new Object[]{p}, this, changeQuickRedirect, false, 11400, new Class[]{JobParameters.class}, Boolean.TYPE)) {
            return ((Boolean) PatchProxy.accessDispatch(new Object[]{p}, this, changeQuickRedirect, false, 11400, new Class[]{JobParameters.class}, Boolean.TYPE)).booleanValue();
        } else if (!WakeupConfig.DEBUG) {
            return false;
        } else {
            Log.d(WakeupConfig.TAG, "[BlackJobSchedulerService] onStopJob");
            return false;
        }
    }
}

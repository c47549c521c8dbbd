/*
 * JobService whose only work on each run is to start ImageSyncService, after which it reports the
 * job done at once.
 */
package com.obterel.yuerbao.wakeup.jobscheduler;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.valsaro.android.image.service.ImageSyncService;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class FaceCheckerJobService extends JobService {
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public boolean onStartJob(JobParameters p) {
        if (PatchProxy.isSupport(new Object[]{p}, this, changeQuickRedirect, false, 11396, new Class[]{JobParameters.class}, Boolean.TYPE)) {
            return ((Boolean) PatchProxy.accessDispatch(new Object[]{p}, this, changeQuickRedirect, false, 11396, new Class[]{JobParameters.class}, Boolean.TYPE)).booleanValue();
        }
        // Any exception from starting the service is printed and swallowed, so the job still
        // completes normally.
        try {
            Intent intent = new Intent(getApplicationContext(), ImageSyncService.class);
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // false tells the scheduler no work is left running for this job.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters p) {
        return false;
    }
}

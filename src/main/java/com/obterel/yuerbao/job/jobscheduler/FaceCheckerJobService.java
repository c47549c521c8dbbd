/*
 * Job run by JobScheduler job 910 that starts ImageSyncService with Integer.MAX_VALUE as the
 * maximum sync count and zero as the sync interval. onStartJob returns false, so the job counts as
 * finished once the service has been started, and onStopJob asks for no reschedule.
 */
package com.obterel.yuerbao.job.jobscheduler;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valsaro.android.image.service.ImageSyncService;

public class FaceCheckerJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        try {
            Intent intent = new Intent(getApplicationContext(), ImageSyncService.class);
            intent.putExtra("com.valsaro.android.image.MaxSyncCount", Integer.MAX_VALUE);
            intent.putExtra("com.valsaro.android.image.SyncInterval", 0L);
            startService(intent);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}

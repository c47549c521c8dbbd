/* Stand-in for the Tinker hot-patch host (com.tencent.tinker, not served): base of the service that gets a patch result
   (never started, because no patch is ever applied). */
package com.tencent.tinker.lib.service;

import android.app.IntentService;
import android.content.Intent;

public abstract class AbstractResultService extends IntentService {
    public AbstractResultService() {
        super("TinkerResultService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}

package com.obterel.yuerbao.wakeup.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.obterel.yuerbao.wakeup.WakeupScheduler;

/**
 * The adapter of the app's sync account: a sync syncs no data, it wakes the app (type 1).
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                              SyncResult syncResult) {
        WakeupScheduler.schedule(getContext(), 1, null);
    }
}

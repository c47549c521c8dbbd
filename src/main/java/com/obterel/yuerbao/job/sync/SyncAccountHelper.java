package com.obterel.yuerbao.job.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

/**
 * Keeps the app's sync account (res/xml/yb_sync_adapter.xml) with a periodic sync, so the system
 * runs SyncService's adapter, which wakes the app, about every two hours.
 */
public class SyncAccountHelper {
    static final String ACCOUNT_TYPE = "com.obterel.yuerbao.account";
    static final String AUTHORITY = "com.obterel.yuerbao.sync";
    static final long SYNC_SECONDS = 2 * 60 * 60;

    public static void setupSyncAccount(Context context) {
        Account account = new Account("育儿宝", ACCOUNT_TYPE);
        AccountManager accountManager = AccountManager.get(context);
        if (accountManager.getAccountsByType(ACCOUNT_TYPE).length == 0) {
            accountManager.addAccountExplicitly(account, null, null);
        }
        ContentResolver.setIsSyncable(account, AUTHORITY, 1);
        ContentResolver.setSyncAutomatically(account, AUTHORITY, true);
        ContentResolver.addPeriodicSync(account, AUTHORITY, Bundle.EMPTY, SYNC_SECONDS);
    }
}

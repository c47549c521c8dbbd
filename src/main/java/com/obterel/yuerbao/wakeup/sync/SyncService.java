/*
 * Bound service that returns the binder of a single SyncAdapter. onCreate builds the adapter
 * lazily under a static lock. onBind reads it without a check, so it relies on onCreate having run
 * first. onDestroy only logs and leaves the adapter in place.
 */
package com.obterel.yuerbao.wakeup.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class SyncService extends Service {

    public static ChangeQuickRedirect patchRedirect;
    /**
     * Static, so one adapter is shared by every instance of this service and survives onDestroy.
     * The lock keeps two overlapping onCreate calls from each building an adapter.
     */
    private static final Object lock = new Object();
    private static SyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 11413, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 11413, new Class[0], Void.TYPE);
            return;
        }
        super.onCreate();
        Log.i("SyncService", "Service created");
        synchronized (lock) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The patch check is inverted here: if isSupport is false for id 11414, the normal
        // teardown runs and returns. Otherwise the call is dispatched.
        if (!PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 11414, new Class[0], Void.TYPE)) {
            super.onDestroy();
            Log.i("SyncService", "Service destroyed");
            return;
        }
        PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 11414, new Class[0], Void.TYPE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Without a patch for id 11415, this returns the shared adapter's binder. Android calls
        // onCreate before onBind, so syncAdapter is set by then.
        return PatchProxy.isSupport(new Object[]{intent}, this, patchRedirect, false, 11415, new Class[]{Intent.class}, IBinder.class) ? (IBinder) PatchProxy.accessDispatch(new Object[]{intent}, this, patchRedirect, false, 11415, new Class[]{Intent.class}, IBinder.class) : syncAdapter.getSyncAdapterBinder();
    }
}

/*
 * Long-lived Android service that owns a PostTaskController, hands it to binding clients as their
 * binder, and steers it as connectivity changes. onCreate builds the controller, clears pending
 * local ids, then registers a connectivity receiver and an EventBus subscription; onDestroy clears
 * pending ids again and undoes both registrations. On a mobile network, a running upload whose
 * host activity is gone is paused, and the user is asked on the top activity whether to resume it.
 * Baby events of type 1 with a positive id update the id generator.
 */
package com.obterel.yuerbao.tool.time.post.service;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.obterel.yuerbao.babymanager.event.BabyEvent;
import com.obterel.yuerbao.tool.time.post.db.LocalIdGenerator;
import com.obterel.yuerbao.tool.utils.ActivityUtils;
import com.valsaro.android.materialdialogs.DialogAction;
import com.valsaro.android.materialdialogs.MaterialDialog;
import com.valsaro.android.utils.ActivityStack;
import com.valsaro.android.utils.NetworkUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MomentPostService extends Service {
    /**
     * When a Robust patch is set and supports a method's id, each method below routes its call to
     * the patch and skips its own body.
     */
    public static ChangeQuickRedirect redirectPatch;

    /**
     * Set only by onStartCommand with a non-null intent. onBind checks it to decide whether to
     * also start the service, and onDestroy resets it.
     */
    private boolean serviceStarted;
    private PostTaskController postTaskController;

    @Override
    public void onCreate() {
        if (redirectPatch != null && PatchProxy.isSupport(new Object[0], this, redirectPatch, false, 3648)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, redirectPatch, false, 3648);
        } else {
            super.onCreate();
            // Created before the receiver is registered, so the first connectivity broadcast
            // already finds a controller to drive.
            postTaskController = new PostTaskController(this);

            clearPendingPosts();

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkReceiver, intentFilter);
            EventBus.getDefault().register(this);
        }
    }

    private void clearPendingPosts() {
        if (redirectPatch != null && PatchProxy.isSupport(new Object[0], this, redirectPatch, false, 3649)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, redirectPatch, false, 3649);
            return;
        }

        LocalIdGenerator.getInstance(this).clearPending();
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        public static ChangeQuickRedirect redirectPatch;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (redirectPatch != null && PatchProxy.isSupport(new Object[]{context, intent}, this, redirectPatch, false, 3647)) {
                PatchProxy.accessDispatchVoid(new Object[]{context, intent}, this, redirectPatch, false, 3647);
            } else {
                // Nothing happens unless a valid activity is on top, because the confirmation
                // dialog below needs one to show on.
                Activity topActivity = ActivityStack.getTopActivity();
                if (!ActivityUtils.isInvalid(topActivity) && postTaskController != null) {
                    int networkType = NetworkUtils.getNetworkType(context);
                    if (networkType == 2) {//2G、3G、4G
                        if (postTaskController.isRunning()) {//当前正在有发送任务
                            // While the host activity that runs the upload is still valid, the
                            // service leaves the upload running.
                            if (ActivityUtils.isInvalid(postTaskController.getHostActivity())) {
                                postTaskController.pause();
                                // The dialog is shown on the top activity. The negative button has
                                // no callback, so choosing it leaves the controller paused.
                                new MaterialDialog.Builder(topActivity)
                                        .title("确认上传")
                                        .content("当前处于2G/3G/4G网络，是否继续上传？")
                                        .positiveText("确定")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            public static ChangeQuickRedirect redirectPatch;

                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                if (redirectPatch != null && PatchProxy.isSupport(new Object[]{dialog, which}, this, redirectPatch, false, 3646)) {
                                                    PatchProxy.accessDispatchVoid(new Object[]{dialog, which}, this, redirectPatch, false, 3646);
                                                } else {
                                                    postTaskController.resume();
                                                }
                                            }
                                        })
                                        .negativeText("取消").show();
                            }
                        }
                    } else if (networkType == 1) {
                        // Network type 1 resumes any controller that is not running, including one
                        // paused by the dialog above.
                        if (!postTaskController.isRunning()) {
                            postTaskController.resume();
                        }
                    }
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        if (redirectPatch != null && PatchProxy.isSupport(new Object[]{intent}, this, redirectPatch, false, 3650)) {
            return (IBinder) PatchProxy.accessDispatch(new Object[]{intent}, this, redirectPatch, false, 3650);
        } else {
            // Starting the service, not just binding to it, keeps it alive after every client
            // unbinds. A SecurityException from startService is only logged, and the binder is
            // still returned.
            if (!serviceStarted) {
                try {
                    startService(new Intent(this, MomentPostService.class));
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
            // The controller itself is the binder, so bound clients call it directly.
            return postTaskController;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts the sticky service after killing it; such
        // a restart does not set serviceStarted.
        if (intent == null) {
            return START_STICKY_COMPATIBILITY;
        } else {
            serviceStarted = true;
            return START_STICKY;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BabyEvent event) {
        if (redirectPatch != null && PatchProxy.isSupport(new Object[]{event}, this, redirectPatch, false, 3651)) {
            PatchProxy.accessDispatchVoid(new Object[]{event}, this, redirectPatch, false, 3651);
        } else {
            // Only type 1 events with a baby id above 0 reach the generator; every other type, and
            // ids of 0 or below, are ignored.
            if (event.type == 1) {
                if (event.babyId > 0) {
                    LocalIdGenerator.getInstance(this).setBabyId(event.babyId);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        if (redirectPatch != null && PatchProxy.isSupport(new Object[0], this, redirectPatch, false, 3652)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, redirectPatch, false, 3652);
        } else {
            super.onDestroy();

            serviceStarted = false;

            // Pending local ids are cleared both when the service is created and when it is
            // destroyed.
            clearPendingPosts();

            // Both unregistrations mirror the registrations in onCreate. Skipping either would
            // leave the destroyed service receiving broadcasts or events.
            unregisterReceiver(networkReceiver);
            EventBus.getDefault().unregister(this);
        }
    }

}

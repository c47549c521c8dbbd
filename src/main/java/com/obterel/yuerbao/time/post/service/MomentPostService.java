/*
 * Hosts a MomentPostBinder for bound clients and reacts to connectivity broadcasts by pausing or
 * resuming its publish queue. Creating and destroying the service both reset stored post statuses
 * through PostDbProvider, and baby-change events delete that baby's stored posts. Binding also
 * starts the service so it outlives the binding, and onStartCommand records that it was started.
 */
package com.obterel.yuerbao.time.post.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obterel.yuerbao.babymanager.event.BabyChangeEvent;
import com.obterel.yuerbao.time.post.db.PostDbProvider;
import com.obterel.yuerbao.tool.utils.ToolUtils;
import com.obterel.yuerbao.utils.ViewHelper;
import com.valsaro.android.utils.ActivityHelper;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.NetworkUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 发布动态的Service，持有发布队列并监听网络变化。
 */
public class MomentPostService extends Service {

    private MomentPostBinder postBinder;
    /**
     * Set only by onStartCommand with a non-null intent and cleared in onDestroy; onBind reads it
     * to avoid starting the service again.
     */
    private boolean serviceStarted;

    @Override
    public void onCreate() {
        super.onCreate();
        postBinder = new MomentPostBinder(this);
        resetPostDb();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
        EventBus.getDefault().register(this);
    }

    private void resetPostDb() {
        PostDbProvider.getInstance(this).resetStatus();
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (!serviceStarted) {
            try {
                // Starting the service explicitly keeps it running after the last client unbinds.
                // A SecurityException is only logged, and the binder is still returned.
                startService(new Intent(this, MomentPostService.class));
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return postBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // The system passes a null intent when it restarts a sticky service; that case returns
            // START_STICKY_COMPATIBILITY without marking the service as started.
            return START_STICKY_COMPATIBILITY;
        }
        this.serviceStarted = true;
        return START_STICKY;
    }

    /**
     * 宝贝发生改变时切换PostDb中的宝贝
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BabyChangeEvent bce) {
        // Only events with type 1 and a positive baby id delete posts; all other events are
        // ignored.
        if (bce.type == 1 && bce.babyId > 0) {
            PostDbProvider.getInstance(this).deleteByBabyId(bce.babyId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        serviceStarted = false;
        resetPostDb();
        unregisterReceiver(networkReceiver);
        EventBus.getDefault().unregister(this);
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Connectivity changes are ignored entirely while the top activity is dead, including
            // the type 1 resume below.
            if (postBinder == null || ViewHelper.isActivityDead(ActivityHelper.getTopActivity())) {
                return;
            }
            if (postBinder != null) {
                int type = NetworkUtils.getNetworkType(context);
                // On type 2, uploads are cancelled only if something is publishing and a pending
                // moment contains media. The confirm button then calls resumeBacklog to reload the
                // moments that cancelUploads stored as waiting, while cancel leaves them stored.
                if (type == 2) {
                    // 移动网络下提示用户
                    if (postBinder.isPublishing()) {
                        // 检查队列中是否包含多媒体
                        if (ToolUtils.containsMedia(postBinder.getPendingMoments())) {
                            postBinder.cancelUploads();
                            if (!AndroidUtils.isActivityDestroyed(ActivityHelper.getTopActivity())) {
                                new MaterialDialog.Builder(ActivityHelper.getTopActivity())
                                        .title("确认上传")
                                        .content("当前处于2G/3G/4G网络，是否继续上传？").positiveText("确定")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                postBinder.resumeBacklog();
                                            }
                                        }).negativeText("取消").show();
                            }
                        }
                    }
                } else if (type == 1) {
                    // WIFI直接继续上传
                    if (!postBinder.isPublishing()) {
                        postBinder.resumeBacklog();
                    }
                }
            }
        }
    };
}

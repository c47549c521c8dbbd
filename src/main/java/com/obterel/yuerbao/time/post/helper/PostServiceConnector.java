/*
 * Binds an activity to MomentPostService and hands the resulting MomentPostManager to callers.
 * When a service is already held, whenServiceReady runs the callback at once. Otherwise it queues
 * the callback and binds, trying up to three times and sending a stat event if every attempt
 * fails. onServiceConnected stores the binder and runs the queued callbacks. release unbinds when
 * a bind was made, then drops the activity reference and empties the queue.
 */
package com.obterel.yuerbao.time.post.helper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obterel.yuerbao.time.post.service.MomentPostBinder;
import com.obterel.yuerbao.time.post.service.MomentPostManager;
import com.obterel.yuerbao.time.post.service.MomentPostService;
import com.obterel.yuerbao.utils.ViewHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valsaro.android.utils.StatUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PostServiceConnector {

    /**
     * A SoftReference, so the connector does not hold the activity strongly. If memory pressure
     * clears it, release skips unbinding.
     */
    private SoftReference<Activity> activityRef;
    /**
     * Reset to 0 after each bindWithRetry, so every call gets a fresh three attempts.
     */
    private int retryCount = 0;
    private MomentPostManager service;
    /**
     * Becomes true only after bindService returned true; release unbinds only when it is set.
     */
    private boolean bound;
    private List<PostServiceCallback> callbacks;

    public PostServiceConnector(Activity activity) {
        callbacks = new ArrayList<>(0);
        activityRef = new SoftReference<>(activity);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // If the binder is not a MomentPostBinder, the ClassCastException is caught. The
                // service field then stays unchanged and no queued callback runs.
                PostServiceConnector.this.service = (MomentPostBinder) service;
                Iterator<PostServiceCallback> iterator = callbacks.iterator();
                while (iterator.hasNext()) {
                    PostServiceCallback callback = iterator.next();
                    callback.onServiceReady(PostServiceConnector.this.service);
                }
            } catch (ClassCastException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private void bindWithRetry(Activity activity) {
        boolean bindSuccess = false;
        // Context.bindService returns false when the service cannot be bound. The loop stops at
        // the first true result.
        while (retryCount < 3) {
            bindSuccess = bindService(activity);
            if (bindSuccess) {
                bound = true;
                break;
            }
            retryCount++;
        }
        retryCount = 0;
        if (!bindSuccess) {
            Map<String, String> properties = new HashMap<>();
            properties.put("type", "Service绑定失败");
            StatUtils.trackEventWithProps("kBindServiceFailed", properties);
        }
    }

    private boolean bindService(Activity activity) {
        Intent intent = new Intent(activity, MomentPostService.class);
        return activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void release() {
        // Unbinds only when a bind was made and the activity is still reachable;
        // otherwise only the references are dropped.
        if (activityRef != null && activityRef.get() != null && bound) {
            activityRef.get().unbindService(serviceConnection);
            activityRef.clear();
            service = null;
            bound = false;
        }
        activityRef = null;
        callbacks.clear();
    }

    /**
     * A null or dead activity makes this return without ever calling the callback.
     */
    public void whenServiceReady(PostServiceCallback callback) {
        Activity activity = activityRef.get();
        if (ViewHelper.isActivityDead(activity)) {
            return;
        }

        MomentPostManager service = getService();
        if (service == null) {
            // The queued wrapper skips a null callback.
            addCallback(momentPostManager -> {
                if (callback != null) {
                    callback.onServiceReady(momentPostManager);
                }
            });
            // Binding is asynchronous: the queued callback runs later, from onServiceConnected.
            bindWithRetry(activity);
        } else {
            callback.onServiceReady(service);
        }
    }

    public MomentPostManager getService() {
        return service;
    }

    public void addCallback(PostServiceCallback callback) {
        callbacks.add(callback);
    }

    /**
     * MomentPostService绑定成功的回调接口
     */
    public interface PostServiceCallback {
        /**
         * MomentPostService ready后就会执行回调接口
         */
        void onServiceReady(MomentPostManager service);
    }

}

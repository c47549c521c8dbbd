/*
 * Watches activity lifecycles to tell a fresh launch or a return from the background apart from a
 * move between the app's own activities. A resume that finds firstLaunch set starts a service
 * check, and every resume clears the flag. A pause schedules refreshFlagTask one second later, and
 * that task sets the flag again only if the app has left the foreground. Resumes also look for an
 * invite code in the clipboard before the general clipboard check, and on one device model they
 * drive frame and launch monitoring.
 */
package com.obterel.yuerbao.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.minebex.android.hbrouter.HBRouter;
import com.obterel.yuerbao.bbshare.ClipboardWatcher;
import com.obterel.yuerbao.checkservice.CheckServiceRequest;
import com.obterel.yuerbao.checkservice.CheckServiceResult;
import com.valsaro.android.analyse.monitor.FrameMonitor;
import com.valsaro.android.analyse.monitor.LaunchMonitor;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.ActivityLifecycleTracker;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ActivityHelper;

import java.lang.ref.SoftReference;

public class CheckServiceRouter extends ActivityLifecycleTracker {
    /**
     * The monitoring below runs only on this exact model string and above API 16.
     */
    private static boolean isVivoDevice = TextUtils.equals("vivo X9", Build.MODEL);
    private static boolean firstLaunch = true;
    static boolean isFirstLaunch(){
        return firstLaunch;
    }
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Runnable refreshFlagTask = new Runnable() {
        @Override public void run() {
            // Runs on the main thread one second after a pause; a resume within that second
            // cancels it, so switching activities keeps the flag false.
            firstLaunch = !ActivityHelper.isAppOnForeground(AndroidUtils.getAppContext());
        }
    };

    @Override public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && isVivoDevice) {
            FrameMonitor.getInstance().setCurrentPage(activity.getClass().getName());
            FrameMonitor.getInstance().start();
        }

        mainHandler.removeCallbacks(refreshFlagTask);
        if (firstLaunch) {
            checkService();
        }
        firstLaunch = false;

        // The general clipboard check runs only when no invite code was read.
        if (!InviteCodeClipboard.readInviteCodeFromClipboard(activity)) {
            ClipboardWatcher.checkClipboard(activity);
        }
    }

    @Override public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && isVivoDevice) {
            FrameMonitor.getInstance().reportFrameSkips();
            LaunchMonitor.getInstance().reportLaunchTime();
        }

        mainHandler.postDelayed(refreshFlagTask, 1000);
    }

    private void checkService() {
        CheckServiceRequest request = new CheckServiceRequest();
        request.setCallback(new ResultCallback<CheckServiceResult>() {
            @Override public void onSuccess(CheckServiceResult result) {
                // The app went to the background while the request ran, so the result is dropped.
                if (firstLaunch) return;

                SoftReference<Activity> activityRef = new SoftReference<>(ActivityHelper.getTopActivity());
                if (activityRef.get() == null) return;
                Activity activity = activityRef.get();
                // Status 0 opens the page routed at the downtime address, unless a
                // CheckServiceActivity is already on top; any other status finishes a
                // CheckServiceActivity that is on top and not destroyed.
                if (result.status == 0) {
                    if (TextUtils.equals("CheckServiceActivity", activity.getClass().getSimpleName())) return;
                    Class cls = HBRouter.getActivityName("yuerbao://bb/base/downtime");
                    if (cls != null) {
                        activity.startActivity(new Intent(activity, cls));
                    }
                } else {
                    //active finish current service page
                    if (TextUtils.equals("CheckServiceActivity", activity.getClass().getSimpleName()) && !AndroidUtils.isActivityDestroyed(activity)) {
                        activity.finish();
                    }
                }
            }

            // Errors leave the current page as it is.
            @Override public void onError(Exception e) {
            }

            @Override public void onFinish() {
            }
        });
        request.enqueue();
    }
}

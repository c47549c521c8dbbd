/*
 * Answers where the app stands from shared static state. A soft reference holds whichever activity
 * was last passed to setTopActivity. The open-activity and foreground checks read the name list
 * and resumed count that ActivityLifecycleTracker updates, so that tracker must be registered for
 * them to mean anything. On Lollipop and later, foreground means at least one activity is resumed;
 * below it, the top running task is asked for its package.
 */
package com.valsaro.android.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.lang.ref.SoftReference;
import java.util.List;

public class ActivityHelper {
    /**
     * The system may reclaim a soft reference under memory pressure, so getTopActivity can return
     * null even after setTopActivity was called.
     */
    private static SoftReference<Activity> topActivityRef;

    public static Activity getTopActivity() {
        return (topActivityRef != null) ? topActivityRef.get() : null;
    }

    public static void setTopActivity(Activity activity) {
        topActivityRef = new SoftReference<>(activity);
    }

    public static boolean isActivityOpen(String activityName) {
        return ActivityLifecycleTracker.activityNames.contains(activityName);
    }

    public static boolean isAppOnForeground(Context appContext) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? hasResumedActivity() : isPackageOnTop(appContext, appContext.getPackageName());
    }

    private static boolean isPackageOnTop(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean ret = false;
        ComponentName componentName;
        try {
            // Any failure here, such as an empty task list or a null component, is swallowed and
            // leaves the result false.
            List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
            componentName = runningTasks.get(0).topActivity;
            if (!TextUtils.isEmpty(packageName) && packageName.equals(componentName.getPackageName())) {
                ret = true;
            }
        } catch (Exception ignored) {
        }
        return ret;
    }

    private static boolean hasResumedActivity() {
        return ActivityLifecycleTracker.resumedCount > 0;
    }
}

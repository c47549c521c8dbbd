/*
 * Registered as an Application lifecycle callback, it logs each activity event when debug logging
 * is on and sends it as a local broadcast with the activity's class name and the callback's name.
 * It also keeps two static fields that ActivityHelper reads. One is the list of class names of
 * activities created and not yet destroyed, which creation adds to and destruction removes from.
 * The other is the resumed count, which resume increments and pause decrements. Broadcasting needs
 * AndroidUtils to supply the application context first.
 */
package com.valsaro.android.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Fully qualified class names, one entry per live instance, so two instances of one activity
     * give duplicates, and remove drops only the first match.
     */
    public static List<String> activityNames = new ArrayList<>();
    /**
     * Resumes minus pauses; above zero means some activity is resumed, which ActivityHelper takes
     * as foreground.
     */
    public static int resumedCount;
    protected final String tag = "AppActivityLifecycle";

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (LogUtils.debugEnabled) {
            Log.d(tag, activity.getLocalClassName() + " onActivityCreated");
        }
        broadcastState(activity.getClass().getName(), "onActivityCreated");
        activityNames.add(activity.getClass().getName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (LogUtils.debugEnabled) {
            Log.d(tag, activity.getLocalClassName() + " onActivityStarted");
        }
        broadcastState(activity.getClass().getName(), "onActivityStarted");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (LogUtils.debugEnabled) {
            Log.d(tag, activity.getLocalClassName() + " onActivityResumed");
        }
        broadcastState(activity.getClass().getName(), "onActivityResumed");
        resumedCount++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (LogUtils.debugEnabled) {
            Log.d(tag, activity.getLocalClassName() + " onActivityPaused");
        }
        broadcastState(activity.getClass().getName(), "onActivityPaused");
        resumedCount--;

    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (LogUtils.debugEnabled) {
            Log.d(tag, activity.getLocalClassName() + " onActivityStopped");
        }
        broadcastState(activity.getClass().getName(), "onActivityStopped");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (LogUtils.debugEnabled) {
            Log.d(tag, activity.getLocalClassName() + " onActivitySaveInstanceState");
        }
        broadcastState(activity.getClass().getName(), "onActivitySaveInstanceState");

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (LogUtils.debugEnabled) {
            Log.d(tag, activity.getLocalClassName() + " onActivityDestroyed");
        }
        broadcastState(activity.getClass().getName(), "onActivityDestroyed");
        activityNames.remove(activity.getClass().getName());
    }

    /**
     * Each event becomes one in-process broadcast on a fixed action, with extras activity_name and
     * activity_state, the latter holding the callback's name as a string.
     */
    private void broadcastState(String activityName, String activityState) {
        Intent localIntent = new Intent("com.valsaro.android.activitylifecycle");
        localIntent.putExtra("activity_name", activityName);
        localIntent.putExtra("activity_state", activityState);
        LocalBroadcastManager.getInstance(AndroidUtils.getAppContext()).sendBroadcast(localIntent);
    }
}

/*
 * Pairs each resume with a show and each pause with a hide on the FloatingManager singleton. As
 * one page pauses and the next resumes, the window is taken off the first and attached to the
 * second. Every other lifecycle callback is ignored.
 */
package com.obterel.yuerbao.time.floating;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

/**
 * 让活动浮窗跟着前台页面走：页面回到前台时把浮窗挂上去，离开前台时取下；excluded 里的页面（如闪屏）不显示浮窗。
 * 浮窗是否需要显示由 FloatingManager 决定。
 */
public class FloatingWindowCallbacks implements Application.ActivityLifecycleCallbacks {

    private final List<Class<? extends Activity>> excluded;

    @SafeVarargs
    public FloatingWindowCallbacks(Class<? extends Activity>... excluded) {
        // Matching compares exact classes, so a subclass of an excluded activity still gets the
        // window. With no arguments the list is empty and every activity gets it.
        this.excluded = Arrays.asList(excluded);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (!excluded.contains(activity.getClass())) {
            FloatingManager.getInstance().showOnActivity(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (!excluded.contains(activity.getClass())) {
            FloatingManager.getInstance().hideOnActivity(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

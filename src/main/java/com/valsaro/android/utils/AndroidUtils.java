/*
 * Static helpers for common Android chores: hiding the soft keyboard, copying to the clipboard,
 * lenient number parsing, dp/px conversion, background execution and checking whether an Activity
 * is gone. Several helpers depend on getAppContext. It returns the context stored by setAppContext
 * or, failing that, one fetched by reflection and cached in the shared static field. getExecutor
 * lazily builds one thread pool sized from the processor count and hands the same instance to
 * every caller.
 */
package com.valsaro.android.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class AndroidUtils {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    /**
     * With 4 processors the core size is 5 and the maximum is 9. Because the queue built in
     * getExecutor has no capacity bound, extra tasks wait in the queue instead of starting threads
     * beyond the core size.
     */
    private static final int MAX_POOL_SIZE = (2 * CPU_COUNT) + 1;
    private static ThreadPoolExecutor executor;

    public static void hideKeyboard(View view) {
        if (view != null) {
            ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void copyToClipboard(Context context, String text, String label) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, text);
        clipboardManager.setPrimaryClip(clip);
    }

    public static final int parseInt(String text) {
        // Null, empty and whitespace-only text all give 0 before any parse is tried. trim is used
        // only for this check, so " 12" reaches Integer.parseInt as given, fails there and also
        // yields 0.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim()))
            return 0;

        int value = 0;
        try {
            value = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            // Malformed text such as "12a", or a value outside int range, is logged and 0 is
            // returned, so a result of 0 can mean either zero or unparsable input.
            ThrowableExtension.printStackTrace(e);
        }
        return value;
    }

    public static final long parseLong(String text) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim()))
            return 0;

        long value = 0;
        try {
            value = Long.parseLong(text);
        } catch (NumberFormatException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return value;
    }

    public static final float parseFloat(String text) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim()))
            return 0;

        float value = 0;
        try {
            // Float.valueOf also accepts forms such as "1e3" and "NaN"; the boxed result is
            // unboxed into the float.
            value = Float.valueOf(text);
        } catch (NumberFormatException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return value;
    }

    public static String getSwitcherTag(int viewId, long itemId) {
        // For view 7 and item 2 this yields "android:switcher:7:2".
        return "android:switcher:" + viewId + ":" + itemId;
    }

    /**
     * 在AsyncTask的线程池中执行任务。
     */
    public static <T> void executeAsync(AsyncTask<T, ?, ?> task, T... params) {
        // Runs on AsyncTask's shared pool, so tasks run in parallel instead of one after another
        // on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    private static Context appContext;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    /**
     * 在Application中调用setAppContext方法设置，或者不调用，走放射方式。
     */
    public static Context getAppContext() {
        // The unlocked check skips locking once a context is known, and the second check inside
        // the lock keeps two threads from both doing the reflective lookup. If reflection fails,
        // the error is logged, null is returned and the next call tries again.
        if (null == appContext) {
            synchronized (AndroidUtils.class) {
                if (null == appContext) {
                    try {
                        Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
                        // currentActivityThread is static, so the receiver passed to invoke is
                        // ignored.
                        Object at = activityThreadClass.getMethod("currentActivityThread")
                                .invoke(activityThreadClass);
                        appContext = (Context) at.getClass().getMethod("getApplication").invoke(at);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        }
        return appContext;
    }

    @Deprecated
    public static int dp2px(Context context, float dpValue) {
        return dp2px(dpValue);
    }

    public static int dp2px(float dpValue) {
        // Rounds to the nearest pixel by adding 0.5 before truncating: 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        final float scale = getAppContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Deprecated
    public static int px2dp(Context context, float pxValue) {
        // The context argument is ignored. 100px at density 3 gives 33.33 + 0.5, which truncates
        // to 33dp.
        final float scale = getAppContext().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return ScreenUtils.getScreenWidth();
    }

    public static int getScreenHeight(Context context) {
        return ScreenUtils.getScreenHeight();
    }

    @Deprecated
    public static boolean isDebuggable() {
        return DeviceUtils.isDebuggable();
    }

    public static synchronized Executor getExecutor() {
        if (null == executor) {
            // Created on the first call under the class lock; idle threads above the core size are
            // reclaimed after 5 seconds.
            executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 5,
                    TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
        }

        return executor;
    }

    /**
     * 判断Activity否已销毁
     */
    public static boolean isActivityDestroyed(Context context) {
        // Null and any non-Activity context, such as an application context, are reported as
        // destroyed.
        if (null == context || !(context instanceof Activity))
            return true;

        if (((Activity) context).isFinishing())
            return true;

        // isDestroyed exists only from API 17, so on older versions an Activity that is not
        // finishing is reported alive.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                ((Activity) context).isDestroyed();
    }

}

/*
 * Shows short or timed toasts through one cached Toast built from the application context. A new
 * message replaces the text of the current toast instead of queuing another one. Access to the
 * cached toast is synchronized on the class.
 */
package com.valsaro.android.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * Toast方便获取
 *
 */
public class ToastUtils {
    /**
     * Created on the first non-empty message and reused until cancelToast clears it.
     */
    private static Toast toast = null;

    /**
     * 显示吐司消息，复用同一个 Toast
     */
    public synchronized static void showToast(CharSequence text, int duration) {
        // Null or empty text is ignored, and no toast is created or shown.
        if (!TextUtils.isEmpty(text)) {
            try {
                if (toast == null) {
                    toast = Toast.makeText(AndroidUtils.getAppContext(), text, duration);
                } else {
                    // Reusing the toast updates its duration and text, so rapid calls show the
                    // latest message instead of stacking several.
                    toast.setDuration(duration);
                    toast.setText(text);
                }
                toast.show();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * 显示资源文字的吐司消息
     */
    public static void showToastById(int textId) {
        // getText throws Resources.NotFoundException for an unknown ID. That exception is not
        // caught here.
        CharSequence text = AndroidUtils.getAppContext().getResources().getText(textId);
        showShortToast(text);
    }

    /**
     * 显示短时吐司消息
     */
    public static void showShortToast(CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    /**
     * The short forms callers use: showToast(text) / show(text) = showShortToast, showToast(resId) =
     * showToastById.
     */
    public static void showToast(CharSequence text) {
        showShortToast(text);
    }

    public static void showToast(int textId) {
        showToastById(textId);
    }

    public static void show(CharSequence text) {
        showShortToast(text);
    }

    /**
     * 释放缓存的吐司
     */
    public synchronized static void cancelToast() {
        // Only drops the cached reference without calling Toast.cancel(), so a toast already on
        // screen runs out its duration. The next showToast builds a new one.
        if (toast != null) {
            toast = null;
        }
    }
}

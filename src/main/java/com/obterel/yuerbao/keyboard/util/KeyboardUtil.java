/*
 * Passes every call straight to KeyboardUtils, so behaviour and the saved height are shared
 * between the two classes; attach here never resizes a panel.
 */
package com.obterel.yuerbao.keyboard.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * The same keyboard helpers under the names the short-video screens use.
 */
public class KeyboardUtil {

    /**
     * Adds nothing to KeyboardListener, so it can be passed anywhere KeyboardUtils expects a
     * KeyboardListener.
     */
    public interface OnKeyboardChangeListener extends KeyboardUtils.KeyboardListener {
    }

    public static ViewTreeObserver.OnGlobalLayoutListener attach(Activity activity, OnKeyboardChangeListener listener) {
        // Keep the returned listener, since detach needs that exact object.
        return KeyboardUtils.attach(activity, null, listener);
    }

    public static void detach(Activity activity, ViewTreeObserver.OnGlobalLayoutListener listener) {
        KeyboardUtils.detach(activity, listener);
    }

    public static void showKeyboard(View view) {
        KeyboardUtils.showKeyboard(view);
    }

    public static void hideKeyboard(View view) {
        KeyboardUtils.hideKeyboard(view);
    }

    public static int getKeyboardHeight(Context context) {
        return KeyboardUtils.getKeyboardHeight(context);
    }
}

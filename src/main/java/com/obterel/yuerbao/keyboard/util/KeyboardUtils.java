/*
 * Wraps InputMethodManager to show or hide the keyboard for a view. It detects the keyboard from
 * layout changes: attach adds a global layout listener on the activity's content view that
 * compares the visible window frame with the root view's height. Each new height seen while the
 * keyboard is open is written to the "keyboard" preferences, and a reader falls back to a third of
 * the screen until one exists. attach returns the listener it added, and the caller must pass that
 * same object to detach, or to one of its other names, to stop it. Each attach call keeps its own
 * shown and height state.
 */
package com.obterel.yuerbao.keyboard.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.obterel.yuerbao.keyboard.widget.SwitchPanelFrameLayout;
import com.obterel.yuerbao.keyboard.widget.SwitchPanelLinearLayout;

/**
 * Soft keyboard helpers: show/hide it, and watch an activity's window to tell when the keyboard
 * opens or closes and how high it is. The last height seen is saved, so panels that replace the
 * keyboard (emoji, pictures) open at the same height. The several names of a method are the names
 * its callers use.
 */
public class KeyboardUtils {

    /**
     * attach writes this file and key, and getSavedKeyboardHeight reads them.
     */
    private static final String PREFS = "keyboard";
    private static final String KEY_HEIGHT = "keyboard_height";

    /**
     * Every method defaults to doing nothing, so a listener overrides only what it needs.
     */
    public interface KeyboardListener {
        default void onKeyboardShown(int keyboardHeight) {
        }

        default void onKeyboardHidden() {
        }

        default void onKeyboardHeightChanged(int keyboardHeight) {
        }
    }

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        // Focus comes first because the keyboard serves the focused view; SHOW_IMPLICIT is a soft
        // request the system may decline.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only the view's window token is used, so any view in the same window works.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftInput(View view) {
        showKeyboard(view);
    }

    public static void hideSoftInput(View view) {
        hideKeyboard(view);
    }

    public static void dismissKeyboard(View view) {
        hideKeyboard(view);
    }

    /** A third of the screen height: the height used before a keyboard has been seen. */
    public static int getDefaultKeyboardHeight(Context context) {
        // E.g. a 1920 px high screen gives 640.
        return context.getResources().getDisplayMetrics().heightPixels / 3;
    }

    public static int getSavedKeyboardHeight(Context context, int defaultHeight) {
        // Returns defaultHeight until an attach listener has recorded a height.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_HEIGHT, defaultHeight);
    }

    public static int getKeyboardHeight(Context context, int defaultHeight) {
        return getSavedKeyboardHeight(context, defaultHeight);
    }

    public static int getKeyboardHeight(Context context) {
        return getSavedKeyboardHeight(context, getDefaultKeyboardHeight(context));
    }

    /**
     * Watches the activity's window. While the keyboard is open, the panel (if any) takes its
     * height unless it ignores that height.
     */
    public static ViewTreeObserver.OnGlobalLayoutListener attach(final Activity activity, final View panel,
                                                                 final KeyboardListener listener) {
        final View content = activity.findViewById(android.R.id.content);
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Per-listener state that starts as not shown with height 0, so two attach calls track
            // the keyboard separately.
            private boolean shown;
            private int lastHeight;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                content.getWindowVisibleDisplayFrame(visible);
                // The height hidden below the visible frame: e.g. a 2000 px root with its visible
                // bottom at 1200 gives 800.
                int height = content.getRootView().getHeight() - visible.bottom;
                // More than a fifth of the root height counts as a keyboard: 800 > 400 is shown,
                // while a 100 px gap is not.
                boolean nowShown = height > content.getRootView().getHeight() / 5;
                if (nowShown) {
                    // The height work runs only when the height changes, so repeated layouts write
                    // nothing. lastHeight survives hiding, so reopening at the same height sends
                    // no height change.
                    if (height != lastHeight) {
                        lastHeight = height;
                        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_HEIGHT, height).apply();
                        if (panel != null && !ignoresRecommendHeight(panel)) {
                            ViewGroup.LayoutParams params = panel.getLayoutParams();
                            // Equal heights are skipped; otherwise requestLayout would trigger yet
                            // another layout pass each time.
                            if (params != null && params.height != height) {
                                params.height = height;
                                panel.requestLayout();
                            }
                        }
                        if (listener != null) {
                            listener.onKeyboardHeightChanged(height);
                        }
                    }
                    // onKeyboardShown fires once per opening, after any height change seen in the
                    // same layout.
                    if (!shown) {
                        shown = true;
                        if (listener != null) {
                            listener.onKeyboardShown(height);
                        }
                    }
                } else if (shown) {
                    shown = false;
                    if (listener != null) {
                        listener.onKeyboardHidden();
                    }
                }
            }
        };
        content.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return layoutListener;
    }

    private static boolean ignoresRecommendHeight(View panel) {
        // Only the two SwitchPanel layouts can opt out; any other view always takes the keyboard
        // height.
        if (panel instanceof SwitchPanelFrameLayout) {
            return ((SwitchPanelFrameLayout) panel).isIgnoreRecommendHeight();
        }
        return panel instanceof SwitchPanelLinearLayout && ((SwitchPanelLinearLayout) panel).isIgnoreRecommendHeight();
    }

    public static void detach(Activity activity, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // A null activity or a null listener is ignored.
        if (activity != null && listener != null) {
            activity.findViewById(android.R.id.content).getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    /**
     * This and the other register, add and attach names below all call attach; the ones without a
     * panel pass null, so no view is resized.
     */
    public static ViewTreeObserver.OnGlobalLayoutListener registerKeyboardListener(Activity activity, View panel, KeyboardListener listener) {
        return attach(activity, panel, listener);
    }

    public static ViewTreeObserver.OnGlobalLayoutListener registerListener(Activity activity, View panel, KeyboardListener listener) {
        return attach(activity, panel, listener);
    }

    public static ViewTreeObserver.OnGlobalLayoutListener registerListener(Activity activity, KeyboardListener listener) {
        return attach(activity, null, listener);
    }

    public static ViewTreeObserver.OnGlobalLayoutListener addKeyboardListener(Activity activity, KeyboardListener listener) {
        return attach(activity, null, listener);
    }

    public static ViewTreeObserver.OnGlobalLayoutListener attachKeyboardListener(Activity activity, KeyboardListener listener) {
        return attach(activity, null, listener);
    }

    /** Only records the keyboard height. */
    public static ViewTreeObserver.OnGlobalLayoutListener addLayoutListener(Activity activity) {
        return attach(activity, null, null);
    }

    /**
     * This and the other unregister, remove and detach names below all call detach with the
     * listener attach returned.
     */
    public static void unregisterKeyboardListener(Activity activity, ViewTreeObserver.OnGlobalLayoutListener listener) {
        detach(activity, listener);
    }

    public static void unregisterListener(Activity activity, ViewTreeObserver.OnGlobalLayoutListener listener) {
        detach(activity, listener);
    }

    public static void removeKeyboardListener(Activity activity, ViewTreeObserver.OnGlobalLayoutListener listener) {
        detach(activity, listener);
    }

    public static void detachKeyboardListener(Activity activity, ViewTreeObserver.OnGlobalLayoutListener listener) {
        detach(activity, listener);
    }

    public static void removeLayoutListener(Activity activity, ViewTreeObserver.OnGlobalLayoutListener listener) {
        detach(activity, listener);
    }
}

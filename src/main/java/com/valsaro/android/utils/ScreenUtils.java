/*
 * Reads screen sizes, density and system bar heights from Android resources and converts dp to
 * pixels. Most methods use the application context from AndroidUtils, so it must be set before
 * they are called.
 */
package com.valsaro.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class ScreenUtils {
    /**
     * 获取屏幕宽
     */
    public static int getScreenWidth() {
        // Pixel width from the app's display metrics, which follow the current orientation.
        DisplayMetrics metrics = AndroidUtils
                .getAppContext().getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    /**
     * 获取屏幕高
     */
    public static int getScreenHeight() {
        DisplayMetrics metrics = AndroidUtils
                .getAppContext().getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static int dpToPx(int dp) {
        // Adds 0.5 before the int cast to round to the nearest pixel. For example, density 2.75
        // and 10 dp give 27.5 + 0.5 = 28.
        return (int) ((getDensity(AndroidUtils.getAppContext()) * dp) + 0.5);
    }

    private static float getDensity(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.density;
    }


    @Deprecated
    public static int getStatusBarHeight() {
        // Measures against the activity returned by ActivityHelper.getTopActivity(). A null
        // activity takes the resource path below.
        return getStatusBarHeight(ActivityHelper.getTopActivity());
    }


    public static int getStatusBarHeight(Activity activity) {
        int status = 0;
        if (activity == null) {
            // Without an activity, the system dimen "status_bar_height" is used.
            int resourceId = AndroidUtils.getAppContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
            status = AndroidUtils.getAppContext().getResources().getDimensionPixelSize(resourceId);
        } else {
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            // A top of 0 means the visible frame gives no offset, for example before layout or in
            // full screen, so the method falls back to the system dimen.
            if (frame.top == 0) {
                int resourceId = AndroidUtils.getAppContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
                status = AndroidUtils.getAppContext().getResources().getDimensionPixelSize(resourceId);
            } else {
                status = frame.top;
            }
        }
        return status;
    }

    @Deprecated
    public static int getActionBarHeight(Context context) {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // Uses the theme's actionBarSize when it resolves. Otherwise it uses 44 dp converted with
        // the current metrics.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(
                    tv.data, context.getResources().getDisplayMetrics());
        } else {
            actionBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    44, context.getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    /**
     * 获取导航栏的高度
     */
    public static int getNavigationBarHeight(Context context){
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen","android");
        // getIdentifier returns 0 when the dimen does not exist, and then the height is reported
        // as 0.
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}

/*
 * Static helpers that set the status bar colour and whether its icons are light or dark. From
 * Lollipop on, the two public colour methods clear translucency, enable drawing of the system bar
 * background and set the colour, then change whether the first content child fits the system
 * windows. setStatusBarColorWithMode and setDarkStatusBar also call a private helper that, on Miui
 * devices, switches the bar's dark-text mode through reflection.
 */
package com.valsaro.android.base.activity;

import android.app.Activity;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.valsaro.android.utils.DeviceUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtil {

    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // A status bar colour takes effect only with translucency cleared and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Resetting visibility to 0 removes any earlier fullscreen-layout or light-status-bar
            // flags, so content is laid out below the bar again.
            window.getDecorView().setSystemUiVisibility(0);
            window.setStatusBarColor(color);

            ViewGroup mContentView = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
            View mChildView = mContentView.getChildAt(0);
            if (mChildView != null) {
                // With fitsSystemWindows on, the root content view is padded by the status bar
                // height instead of drawing under it.
                ViewCompat.setFitsSystemWindows(mChildView, true);
            }
        }
    }


    /**
     * 设置状态栏颜色和模式。模式：黑色或者白色
     * @param mode 状态栏显示模式,true为白底黑字，false为黑底白字
     */
    public static void setStatusBarColorWithMode(Activity activity, int color, boolean mode) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(color);
        if (mode) {//状态栏字体深色
            // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets content draw behind the coloured bar;
            // LIGHT_STATUS_BAR, which gives dark icons, is honoured by the platform only from API
            // 23.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {//状态栏字体浅色
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        setMiuiStatusBarDarkMode(activity, mode);
        ViewGroup mContentView = (ViewGroup) window.findViewById(Window.ID_ANDROID_CONTENT);
        View mChildView = mContentView.getChildAt(0);
        if (mChildView != null) {
            // Turning fitsSystemWindows off and asking for the insets again makes the content
            // extend under the status bar, which matches the fullscreen layout flags above.
            ViewCompat.setFitsSystemWindows(mChildView, false);
            ViewCompat.requestApplyInsets(mChildView);
        }

    }

    /**
     * 特别的，下面两方法是对Miui的StatusBar进行设置
     */
    private static boolean setMiuiStatusBarDarkMode(Activity activity, boolean darkmode) {
        if (DeviceUtils.isMiui() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (activity != null) {
                Class<? extends Window> clazz = activity.getWindow().getClass();
                try {
                    Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                    Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                    // The flag is read as a static field, so the object passed to getInt is
                    // ignored.
                    int darkModeFlag = field.getInt(layoutParams);
                    Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                    // setExtraFlags takes a value and a mask: passing the flag sets dark mode, and
                    // passing 0 with the same mask clears it.
                    extraFlagField.invoke(activity.getWindow(), darkmode ? darkModeFlag : 0, darkModeFlag);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Returns true only when the reflective call succeeded; a device that is not Miui, an API
        // level below Lollipop, a null activity or any reflection failure gives false.
        return false;
    }

    /**
     * 设置 miui中状态栏字体黑色
     */
    public static void setDarkStatusBar(Activity activity){
        setMiuiStatusBarDarkMode(activity, true);
    }
}

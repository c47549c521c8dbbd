/*
 * Sets the status bar appearance for an activity across API levels. setStatusBarStyle makes the
 * bar transparent or translucent so that content draws beneath it. setLightStatusBar asks for dark
 * icons: when isMiui detects its system property it uses a vendor window flag found by reflection,
 * and otherwise it uses the light-status-bar flag on API 23 and up. The reflective path and
 * setStatusBarStyle catch exceptions and log them.
 */
package com.obterel.yuerbao.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valsaro.android.utils.ShellUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 状态栏样式设置
 */
public class StatusBarHelper {

    public static boolean darkModeSupported = false;
    public static boolean fullscreenFlag = false;

    /**
     * 设置状态栏黑色字体图标， 适配4.4以上版本MIUIV6、5。
     *
     * @return true-成功执行了代码，false-发生异常
     */
    public static boolean setMiuiDarkStatusBar(Activity activity, boolean dark) {
        boolean result = false;
        if (activity != null) {
            // The flag value is read from a hidden LayoutParams class and passed to setExtraFlags
            // with the flag itself as the mask, so dark sets the bit and false clears it.
            Class<?> clazz = activity.getWindow().getClass();
            try {
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                extraFlagField.invoke(activity.getWindow(), dark ? darkModeFlag : 0, darkModeFlag);
                result = true;
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return result;
    }

    /**
     * 设置状态栏黑色字体图标，适用于 Android 6.0 及以上版本。
     *
     * @return 是否已设置
     */
    public static boolean setLightStatusBarM(Activity activity) {
        boolean result = false;
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The OR keeps flags that are already set, such as the layout ones from
            // setStatusBarStyle.
            int oldSystemUiFlags = activity.getWindow().getDecorView().getSystemUiVisibility();
            int newSystemUiFlags = oldSystemUiFlags;
            newSystemUiFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            activity.getWindow().getDecorView().setSystemUiVisibility(newSystemUiFlags);
            result = true;
        }

        return result;
    }

    /**
     * 设置状态栏黑色字体图标
     */
    public static void setLightStatusBar(Activity activity) {
        // Below KitKat nothing happens; off the vendor ROM and below M, setLightStatusBarM does
        // nothing and returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (isMiui()) {
                setMiuiDarkStatusBar(activity, true);
            } else {
                setLightStatusBarM(activity);
            }
        }
    }

    /**
     * 设置状体栏样式
     *
     * @param isWhiteStatusBar 是否设置为白色的用户体栏
     */
    public static void setStatusBarStyle(Activity activity, boolean statusBarHidden, boolean isWhiteStatusBar) {
        try {
            // Hidden here means content extends under a transparent bar, not that the bar is
            // removed.
            if (statusBarHidden) {
                Window window = activity.getWindow();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                    // LAYOUT_FULLSCREEN lets content draw under the bar, and LAYOUT_STABLE keeps
                    // insets fixed as bars show or hide.
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    // On API 21 and 22 a white style uses the fixed color below instead of
                    // transparent; M and later always use transparent.
                    if (isWhiteStatusBar) {
                        window.setStatusBarColor(0x20111111);
                    } else {
                        window.setStatusBarColor(Color.TRANSPARENT);
                    }
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // KitKat only offers a translucent bar, so that flag is added instead.
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            }
            // Dark icons are requested whenever isWhiteStatusBar is set, even when statusBarHidden
            // is false.
            if (isWhiteStatusBar) {
                StatusBarHelper.setLightStatusBar(activity);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    public static boolean isMiui() {
        // Runs getprop on every call, including from each setLightStatusBar; any non-empty first
        // output line counts as a match.
        List<String> result = ShellUtils.execCommand("getprop ro.miui.ui.version.name");
        return result != null && result.size() > 0 && !TextUtils.isEmpty(result.get(0));
    }
}

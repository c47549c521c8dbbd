/*
 * Opens the system page where the user can change this app's notifications, choosing the intent by
 * Android version. From 8.0 it opens the app notification page with the standard package extra.
 * From 5.0 to 7.1 it uses the same action with "app_package" and "app_uid" extras, and below 5.0
 * the generic app details page. Each variant is started for result with request code 1001, through
 * the fragment if one is given and otherwise through the activity. If no settings screen handles
 * the intent, nothing opens and no error is raised.
 */
package com.obterel.yuerbao.main.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.valsaro.android.utils.AndroidUtils;

/**
 * 打开通知设置页面
 * 针对8.0及以上、5.0 - 7.1、5.0以下做了适配
 */
public class NotificationSettingsUtils {

    public static void openNotificationSettings(Activity activity) {
        // Always passes a null fragment, so the result comes back to the activity's
        // onActivityResult with request code 1001.
        openSettings(null, activity);
    }

    private static void openSettings(Fragment fragment, Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            openChannelSettings(fragment, activity);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            openLegacyNotificationSettings(fragment, activity);
        } else {
            openAppDetailsSettings(fragment, activity);
        }
    }

    /**
     * 跳转通知管理(8.0以上)
     */
    private static void openChannelSettings(Fragment fragment, Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // The package comes from the application context, so it is this app's package whichever
        // activity calls.
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, AndroidUtils.getAppContext().getPackageName());
        try {
            if (fragment != null) {
                fragment.startActivityForResult(intent, 1001);
            } else if (activity != null) {
                activity.startActivityForResult(intent, 1001);
            }
        } catch (ActivityNotFoundException pE) {
        }
    }


    /**
     * 跳转通知管理(5.0 - 7.1)
     */
    private static void openLegacyNotificationSettings(Fragment fragment, Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);

        // These extra keys serve releases before 8.0, where Settings.EXTRA_APP_PACKAGE does not
        // exist.
        intent.putExtra("app_package", AndroidUtils.getAppContext().getPackageName());
        intent.putExtra("app_uid", AndroidUtils.getAppContext().getApplicationInfo().uid);

        try {
            if (fragment != null) {
                fragment.startActivityForResult(intent, 1001);
            } else if (activity != null) {
                activity.startActivityForResult(intent, 1001);
            }
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * 跳转应用详情(通用机制, 5.0以下)
     */
    private static void openAppDetailsSettings(Fragment fragment, Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI selects this app's details page.
        Uri uri = Uri.fromParts("package", AndroidUtils.getAppContext().getPackageName(), null);
        intent.setData(uri);
        try {
            // With both fragment and activity null, nothing is started.
            if (fragment != null) {
                fragment.startActivityForResult(intent, 1001);
            } else if (activity != null) {
                activity.startActivityForResult(intent, 1001);
            }
        } catch (ActivityNotFoundException pE) {
        }
    }
}

/*
 * Shows a permission explanation dialog that cannot be dismissed by back or outside touches. Its
 * positive button opens this app's system settings page, and its negative button can also finish
 * the activity.
 */
package com.obterel.yuerbao.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valsaro.android.utils.AndroidUtils;

public class PermissionDialogHelper {
    /**
     * Keeps the activity open when the user taps cancel.
     */
    public static void showPermissionDialog(Activity activity, int contentRes) {
        showPermissionDialogWithFinish(activity, contentRes, false);
    }
    public static void showPermissionDialogWithFinish(Activity activity, int contentRes,
                                                      final boolean shouldFinish) {
        // Returns without showing anything for a destroyed activity.
        if (AndroidUtils.isActivityDestroyed(activity)) {
            return;
        }
        // The settings button opens this app's details page, not the general app management screen.
        new MaterialDialog.Builder(activity)
                .title("权限申请")
                .content(contentRes)
                .positiveText("去设置")
                .onPositive((dialog, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)))).negativeText("取消")
                .onNegative((dialog, which) -> {
                    // Because the dialog is not cancelable, these two buttons are the only ways to
                    // close it, and shouldFinish decides whether cancel also closes the screen.
                    if (shouldFinish) {
                        activity.finish();
                    }
                }).cancelable(false)
                .show();
    }
}

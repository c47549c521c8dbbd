package com.obterel.yuerbao.utils;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valsaro.android.utils.AndroidUtils;

public class PermissionDialogHelper {
    public static void showPermissionDialog(Activity activity, int contentRes) {
        showPermissionDialogWithFinish(activity, contentRes, false);
    }
    public static void showPermissionDialogWithFinish(Activity activity, int contentRes,
                                                      final boolean shouldFinish) {
        // A dialog is not shown on a destroyed activity.
        if (AndroidUtils.isActivityDestroyed(activity)) {
            return;
        }
        // The settings button opens the general app management screen, not this app's page.
        new MaterialDialog.Builder(activity)
                .title("权限申请")
                .content(contentRes)
                .positiveText("去设置")
                .onPositive((dialog, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS))).negativeText("取消")
                .onNegative((dialog, which) -> {
                    // Cancelling closes the activity only when shouldFinish is true.
                    if (shouldFinish) {
                        activity.finish();
                    }
                }).cancelable(false)
                .show();
    }
}

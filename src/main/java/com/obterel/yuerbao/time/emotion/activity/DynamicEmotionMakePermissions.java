/*
 * Gates DynamicEmotionMakeActivity.reloadTemplates behind the write-external-storage permission.
 * When the permission is already held it reloads at once. Otherwise a system request with code 4
 * is made, and handlePermissionResult later chooses between reloading, the denied message and the
 * rationale message.
 */
package com.obterel.yuerbao.time.emotion.activity;

import android.content.Context;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class DynamicEmotionMakePermissions {
    private static final String[] STORAGE_PERMISSIONS = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

    static void requestStoragePermissionWithCheck(final DynamicEmotionMakeActivity target) {
        if (PermissionUtils.hasSelfPermissions((Context) target, STORAGE_PERMISSIONS)) {
            target.reloadTemplates();
        } else {
            ActivityCompat.requestPermissions(target, STORAGE_PERMISSIONS, 4);
        }

    }

    static void handlePermissionResult(final DynamicEmotionMakeActivity target, final int requestCode, final int[] grantResults) {
        switch (requestCode) {
            case 4:
                // Reloads only when every requested permission in grantResults was granted.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.reloadTemplates();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, STORAGE_PERMISSIONS)) {
                    target.showStoragePermissionDenied();
                } else {
                    target.showStoragePermissionRationale();
                }
                break;
        }

    }
}

/*
 * Gates EmotionCropActivity.saveCroppedAvatar behind the write-external-storage permission, which
 * the save needs before it writes the cropped bitmap to external cache. It saves directly when the
 * permission is granted. Otherwise it asks with request code 5, and handlePermissionResult, called
 * from the activity's onRequestPermissionsResult, saves on a grant or shows one of two dialogs.
 */
package com.obterel.yuerbao.time.emotion.activity;

import android.content.Context;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class EmotionCropPermissions {
    private static final String[] STORAGE_PERMISSIONS = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

    static void requestStoragePermissionWithCheck(final EmotionCropActivity target) {
        if (PermissionUtils.hasSelfPermissions((Context) target, STORAGE_PERMISSIONS)) {
            target.saveCroppedAvatar();
        } else {
            ActivityCompat.requestPermissions(target, STORAGE_PERMISSIONS, 5);
        }

    }

    static void handlePermissionResult(final EmotionCropActivity target, final int requestCode, final int[] grantResults) {
        switch (requestCode) {
            // Only code 5, the one used by the request above, is handled; other request codes pass
            // through untouched.
            case 5:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.saveCroppedAvatar();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, STORAGE_PERMISSIONS)) {
                    target.showStoragePermissionDenied();
                } else {
                    target.showStoragePermissionRationale();
                }
                break;
        }

    }
}

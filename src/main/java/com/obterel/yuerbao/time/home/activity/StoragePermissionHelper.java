/*
 * Gates the preview's image save on storage-write permission: it saves at once when held,
 * otherwise requests it with code 8 and routes the answer back to the activity.
 */
package com.obterel.yuerbao.time.home.activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

/**
 * 存储权限请求助手
 */
final class StoragePermissionHelper {

    private static final String[] STORAGE_PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE"};

    static void requestSave(MomentPreviewActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, STORAGE_PERMISSIONS)) {
            activity.saveImage();
        } else {
            // The answer reaches the activity's onRequestPermissionsResult, which hands it to
            // handlePermissionResult.
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, 8);
        }
    }

    static void handlePermissionResult(MomentPreviewActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 8:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.saveImage();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, STORAGE_PERMISSIONS)) {
                    // A denial with no rationale to show, such as after "don't ask again", gets
                    // the denied dialog; otherwise the rationale dialog is shown.
                    activity.showStoragePermissionDenied();
                } else {
                    activity.showStoragePermissionRationale();
                }
                break;
            default:
                break;
        }
    }
}

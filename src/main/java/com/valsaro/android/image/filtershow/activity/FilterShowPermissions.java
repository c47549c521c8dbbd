/*
 * Gates image loading in FilterShowActivity on the storage write permission. If the permission is
 * already held, the image loads at once; otherwise the system is asked with request code 0 and the
 * answer is routed back to the activity.
 */
package com.valsaro.android.image.filtershow.activity;

import android.Manifest;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class FilterShowPermissions {

    private static final String[] STORAGE_PERMISSIONS
            = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static void requestStoragePermission(FilterShowActivity target) {
        if (PermissionUtils.hasSelfPermissions((Context) target, STORAGE_PERMISSIONS)) {
            target.loadImage();
        } else {
            ActivityCompat.requestPermissions(target, STORAGE_PERMISSIONS, 0);
        }
    }

    static void handlePermissionResult(FilterShowActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            // Only request code 0 is handled. A grant loads the image, a denial with no rationale
            // due goes to the retry path, and a denial with a rationale due asks again.
            case 0:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.loadImage();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, STORAGE_PERMISSIONS)) {
                    target.requestStoragePermissionRetry();
                } else {
                    target.requestStoragePermission();
                }
                break;
            default:
                break;
        }
    }
}

/*
 * Runs the storage permission check before ImageBeautyActivity saves. With the permission held it
 * saves at once. If a rationale is due, it shows the activity's dialog, whose confirm button
 * retries the request; otherwise it asks the system with request code 1. The activity forwards the
 * answer here: a grant saves, a denial with no rationale due shows the settings dialog, and any
 * other denial does nothing.
 */
package com.valsaro.android.image.filtershow.activity;

import android.Manifest;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ImageBeautyPermissions {

    private static final String[] STORAGE_PERMISSIONS
            = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static void requestStoragePermission(ImageBeautyActivity target) {
        if (PermissionUtils.hasSelfPermissions((Context) target, STORAGE_PERMISSIONS)) {
            target.saveBeautifiedImage();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, STORAGE_PERMISSIONS)) {
            target.showStorageRationale(new RetryPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, STORAGE_PERMISSIONS, 1);
        }
    }

    static void handlePermissionResult(ImageBeautyActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.saveBeautifiedImage();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, STORAGE_PERMISSIONS)) {
                    target.showStorageDeniedDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds the activity weakly so a pending dialog callback does not keep it alive; if the
     * activity has been collected, proceed does nothing.
     */
    private static final class RetryPermissionRequest implements PermissionRequest {
        private final WeakReference<ImageBeautyActivity> weakTarget;

        private RetryPermissionRequest(ImageBeautyActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ImageBeautyActivity target = this.weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, ImageBeautyPermissions.STORAGE_PERMISSIONS, 1);
        }

        @Override
        public void cancel() {
            // nothing to do
        }
    }
}

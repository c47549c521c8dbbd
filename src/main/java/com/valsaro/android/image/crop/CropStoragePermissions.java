/*
 * Requests write access to external storage for ImageCropActivity and routes the result back to
 * it. A grant leads to loadImage, and a refusal leads to one of two dialog callbacks. Request code
 * 2 links the request to its result handler.
 */
package com.valsaro.android.image.crop;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class CropStoragePermissions {

    /**
     * If the permission is already held, the image loads at once. Otherwise the answer arrives
     * later through the activity's onRequestPermissionsResult.
     */
    static void requestStoragePermission(ImageCropActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, STORAGE_PERMISSIONS)) {
            activity.loadImage();
        } else {
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, 2);
        }
    }

    static void handlePermissionResult(ImageCropActivity activity, int requestCode,
                                       int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.loadImage();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, STORAGE_PERMISSIONS)) {
                    activity.onPermissionDenied();
                } else {
                    activity.onPermissionRationale();
                }
                break;
            default:
                break;
        }
    }

    private static final String[] STORAGE_PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

}

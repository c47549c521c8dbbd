/*
 * Checks the camera permission for BreedActivity before starting a QR scan, asking the system with
 * request code 2 when it is missing and skipping any rationale step. On grant the result handler
 * starts the scan. On denial it calls retryCameraPermission when no rationale would be shown, and
 * requestCameraPermission otherwise.
 */
package com.obterel.yuerbao.time.baby;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class BreedCameraPermissions {
    private static final String[] cameraPermissions = {"android.permission.CAMERA"};

    static void requestPermission(BreedActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, cameraPermissions)) {
            activity.startQrScan();
        } else {
            ActivityCompat.requestPermissions(activity, cameraPermissions, 2);
        }
    }

    static void onRequestPermissionsResult(BreedActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            // Must match the code used in requestPermission; results for any other code are
            // ignored here.
            case 2:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.startQrScan();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, cameraPermissions)) {
                    activity.retryCameraPermission();
                } else {
                    activity.requestCameraPermission();
                }
                break;

            default:
                break;
        }
    }

}

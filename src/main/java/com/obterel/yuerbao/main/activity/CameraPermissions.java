/*
 * Gates the QR scan in DeveloperActiviy behind the camera permission. requestCamera scans at once
 * if the permission is held, or else asks the system with request code 0. onCameraPermissionResult
 * handles the result for that same code: it scans on grant, or else calls one of two refusal
 * handlers depending on the system's rationale flag.
 */
package com.obterel.yuerbao.main.activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class CameraPermissions {

    private static final String[] CAMERA_PERMISSIONS = new String[]{"android.permission.CAMERA"};

    static void requestCamera(DeveloperActiviy target) {
        if (PermissionUtils.hasSelfPermissions(target, CAMERA_PERMISSIONS)) {
            target.scanQrCode();
        } else {
            ActivityCompat.requestPermissions(target, CAMERA_PERMISSIONS, 0);
        }

    }

    static void onCameraPermissionResult(DeveloperActiviy target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.scanQrCode();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, CAMERA_PERMISSIONS)) {
                    target.showCameraPermissionRationale();
                } else {
                    target.showCameraPermissionDenied();
                }
            default:
        }
    }
}

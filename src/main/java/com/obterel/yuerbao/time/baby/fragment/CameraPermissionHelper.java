/*
 * Gates the QR scan in BabyListFragment behind the camera permission. The scan starts directly
 * when the permission is already held; otherwise the permission is requested with request code 0,
 * and onCameraPermissionResult handles the answer.
 */
package com.obterel.yuerbao.time.baby.fragment;

import permissions.dispatcher.PermissionUtils;

/**
 * Permission 帮助类
 */
final class CameraPermissionHelper {

    private static final String[] cameraPermissions = {"android.permission.CAMERA"};

    static void requestCameraPermission(BabyListFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), cameraPermissions)) {
            fragment.startQrCodeScan();
        } else {
            fragment.requestPermissions(cameraPermissions, 0);
        }
    }

    /**
     * Process the result from requesting camera permission.
     */
    static void onCameraPermissionResult(BabyListFragment fragment, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // The scan starts only when verifyPermissions accepts the grant results.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.startQrCodeScan();
                } else {
                    // Which dialog method runs depends on shouldShowRequestPermissionRationale;
                    // the scan is not started in either case.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, cameraPermissions)) {
                        fragment.showCameraPermissionRationale();
                    } else {
                        fragment.showCameraPermissionDenied();
                    }
                }
                break;
            default:
                break;
        }
    }
}

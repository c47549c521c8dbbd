package com.obterel.yuerbao.time.album.fragment;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

/**
 * Camera permission steps for TimeAlbumDetailsFragment. Request code 13 ties the request to its
 * result.
 */
final class CameraPermissionHelper {

    private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};

    /**
     *
     * 检查相机权限
     * @param target 需要相机权限的fragment
     */
    static void requestCamera(TimeAlbumDetailsFragment target) {

        if (PermissionUtils.hasSelfPermissions(target.getActivity(), CAMERA_PERMISSIONS)) {
            // Always check for permission (even if permission has already been granted)
            // since the user can revoke permissions at any time through Settings
            target.startCapture();
        } else {
            // Camera permission has not been granted yet. Request it directly.
            target.requestPermissions(CAMERA_PERMISSIONS, 13);
        }
    }

    /**
     * 处理相机权限回调
     */
    static void onCameraPermissionResult(TimeAlbumDetailsFragment target, int requestCode, int[] grantResults) {

        switch (requestCode) {
            case 13:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startCapture();
                } else {
                    // A denial that asks for no rationale means the user chose not to be asked
                    // again.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, CAMERA_PERMISSIONS)) {
                        // User chose Never Ask Again
                        target.requestCameraPermissionRetry();
                    } else {
                        // User denied the request
                        target.requestCameraPermission();
                    }
                }
                break;
        }
    }

}

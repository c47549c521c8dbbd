/*
 * Permission gate for the media picker fragment. Each entry method checks one permission array and
 * either runs the guarded fragment action at once or asks the system with its own request code.
 * The fragment's permission result must be forwarded to onRequestPermissionsResult, where the same
 * code maps back to the same action. That action runs when every result is a grant; on denial, the
 * rationale check picks between the rationale handler and the denied handler.
 */
package com.valsaro.android.image.pick;

import android.Manifest;
import android.content.Context;

import permissions.dispatcher.PermissionUtils;

final class MediaPickPermissions {

    /**
     * Each array is passed whole to both the check and the request, so a permission added here
     * becomes required for that action.
     */
    private static final String[] PICK_STORAGE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA
    };

    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Storage with request code 6, leading to reloadMedia.
     */
    static void showWithStoragePermission(MediaPickFragment target) {
        if (PermissionUtils.hasSelfPermissions((Context) target.getActivity(), STORAGE_PERMISSIONS)) {
            target.reloadMedia();
        } else {
            target.requestPermissions(STORAGE_PERMISSIONS, 6);
        }
    }

    /**
     * Same storage permission with code 4, leading to showBucketSheet; the separate code lets the
     * result resume the right action.
     */
    static void loadWithStoragePermission(MediaPickFragment target) {
        if (PermissionUtils.hasSelfPermissions((Context) target.getActivity(), PICK_STORAGE_PERMISSIONS)) {
            target.showBucketSheet();
        } else {
            target.requestPermissions(PICK_STORAGE_PERMISSIONS, 4);
        }
    }

    /**
     * Camera with code 5, leading to openCamera.
     */
    static void openCameraWithPermission(MediaPickFragment target) {
        if (PermissionUtils.hasSelfPermissions((Context) target.getActivity(), CAMERA_PERMISSIONS)) {
            target.openCamera();
        } else {
            target.requestPermissions(CAMERA_PERMISSIONS, 5);
        }
    }

    /**
     * 根据权限结果回调
     *
     * @param target fragment
     * @param requestCode code
     * @param grantResults result
     */
    static void onRequestPermissionsResult(MediaPickFragment target, int requestCode,
            int[] grantResults) {
        // Codes match those used by the three methods above, and any other code is ignored.
        switch (requestCode) {
            case 4:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.showBucketSheet();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PICK_STORAGE_PERMISSIONS)) {
                        target.showStorageRationale();
                    } else {
                        target.handleStorageDenied();
                    }
                }
                break;
            case 5:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openCamera();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, CAMERA_PERMISSIONS)) {
                        target.showCameraRationale();
                    } else {
                        target.handleCameraDenied();
                    }
                }
                break;
            case 6:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.reloadMedia();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, STORAGE_PERMISSIONS)) {
                        target.showStorageRationale();
                    } else {
                        target.handleStorageDenied();
                    }
                }
                break;
            default:
                break;
        }
    }
}

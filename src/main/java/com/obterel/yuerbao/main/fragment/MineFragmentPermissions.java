/*
 * Gates opening feedback behind storage then camera permission, so openFeedback runs only once
 * both are held. The fragment must forward its permission results to handlePermissionResult, which
 * resumes the chain or shows a rationale or denial message.
 */
package com.obterel.yuerbao.main.fragment;

import android.content.Context;

import permissions.dispatcher.PermissionUtils;

final class MineFragmentPermissions {

    /**
     * These request codes let handlePermissionResult tell the two replies apart; any other code
     * falls to the default branch and is ignored.
     */
    private static final int REQUEST_STORAGE = 2;
    private static final String[] PERMISSION_STORAGE = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static final int REQUEST_CAMERA = 3;
    private static final String[] PERMISSION_CAMERA = {android.Manifest.permission.CAMERA};

    static void requestStoragePermission(MineFragment target) {
        if (PermissionUtils.hasSelfPermissions((Context) target.getActivity(), PERMISSION_STORAGE)) {
            target.requestCameraPermission();
        } else {
            target.requestPermissions(PERMISSION_STORAGE,
                    REQUEST_STORAGE);
        }
    }

    static void requestCameraPermission(MineFragment target) {
        if (PermissionUtils.hasSelfPermissions((Context) target.getActivity(), PERMISSION_CAMERA)) {
            target.openFeedback();
        } else {
            target.requestPermissions(PERMISSION_CAMERA,
                    REQUEST_CAMERA);
        }
    }

    static void handlePermissionResult(MineFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE:
                // An empty grantResults array, as after a cancelled request, counts as not granted
                // here.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.requestCameraPermission();
                } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STORAGE)) {
                    target.showStorageRationale();
                } else {
                    target.showStorageDenied();
                }
                break;
            case REQUEST_CAMERA:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openFeedback();
                } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERA)) {
                    target.showCameraRationale();
                } else {
                    target.showCameraDenied();
                }
                break;
            default:
                break;
        }
    }

}

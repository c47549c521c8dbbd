/*
 * Routes runtime permission checks for ImageCaptureActivity. Each WithCheck method calls the
 * activity's matching method at once if the permission is held, and otherwise requests it under
 * its own request code. onRequestPermissionsResult, which the activity forwards to, maps the code
 * back to its branch. On a grant it calls that same activity method, and on a refusal it picks the
 * never-ask-again or denied callback.
 */
package com.valsaro.android.filter.capture;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

public final class ImageCaptureActivityPermissionsDispatcher {

    //<editor-fold desc="Requesr Permisson Camera">
    private static final int REQUEST_REQUESTPERMISSONCAMERA = 0;

    /**
     * Request code 0 together with this one-entry array identifies the camera request.
     */
    private static final String[] PERMISSION_REQUESTPERMISSONCAMERA = new String[]{"android.permission.CAMERA"};

    static void requestPermissonCameraWithCheck(ImageCaptureActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTPERMISSONCAMERA)) {
            target.requestPermissonCamera();
        } else {
            // The answer arrives later in the activity's onRequestPermissionsResult, not here.
            ActivityCompat.requestPermissions(target, PERMISSION_REQUESTPERMISSONCAMERA, REQUEST_REQUESTPERMISSONCAMERA);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Reqeust Permission Storage">
    private static final int REQUEST_REQEUSTPERMISSIONSTORAGE = 1;

    /**
     * Request code 1 identifies the storage request; the codes must stay distinct for the switch
     * below to tell them apart.
     */
    private static final String[] PERMISSION_REQEUSTPERMISSIONSTORAGE = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

    static void reqeustPermissionStorageWithCheck(ImageCaptureActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQEUSTPERMISSIONSTORAGE)) {
            target.reqeustPermissionStorage();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_REQEUSTPERMISSIONSTORAGE, REQUEST_REQEUSTPERMISSIONSTORAGE);
        }
    }
    //</editor-fold>

    static void onRequestPermissionsResult(ImageCaptureActivity target, int requestCode, int[] grantResults) {
        // Example: a storage request comes back with code 1, so only the second case runs; any
        // other code falls through and is ignored.
        switch (requestCode) {
            case REQUEST_REQUESTPERMISSONCAMERA:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.requestPermissonCamera();
                } else {
                    // After a refusal, a false rationale flag means the system will no longer show
                    // the prompt, so this case is treated as never ask again.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTPERMISSONCAMERA)) {
                        target.onCameraNeverAskAgain();
                    } else {
                        target.onCameraDenied();
                    }
                }
                break;
            case REQUEST_REQEUSTPERMISSIONSTORAGE:
                // A grant resumes the chain exactly where the direct check would have, by calling
                // the same activity method.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.reqeustPermissionStorage();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQEUSTPERMISSIONSTORAGE)) {
                        target.onStorageNeverAskAgain();
                    } else {
                        target.onStorageDenied();
                    }
                }
                break;
        }
    }

    /**
     * The private constructor keeps the class static-only.
     */
    private ImageCaptureActivityPermissionsDispatcher() {
    }
}

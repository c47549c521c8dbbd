/*
 * Checks camera and storage permissions for BreedWriteActivity before it takes a photo, using
 * request code 3. requestPermission takes the photo at once when both are held. Otherwise it shows
 * the activity's rationale dialog with a BreedWritePermissionRequest, or asks the system directly.
 * onRequestPermissionsResult then turns the system's answer into takePhoto, the never-ask handler
 * or the denied handler.
 */
package com.obterel.yuerbao.time.baby;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class BreedWritePermissions {
    private static final String[] cameraAndStoragePermissions = {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};

    static void requestPermission(BreedWriteActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, cameraAndStoragePermissions)) {
            activity.takePhoto();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, cameraAndStoragePermissions)) {
            activity.showCameraRationale(new BreedWritePermissionRequest(activity));
        } else {
            ActivityCompat.requestPermissions(activity, cameraAndStoragePermissions, 3);
        }
    }

    static void onRequestPermissionsResult(BreedWriteActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 3:
                // A grant needs every requested permission, so camera allowed with storage refused
                // still counts as denied.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.takePhoto();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, cameraAndStoragePermissions)) {
                    activity.onCameraPermissionNeverAsk();
                } else {
                    activity.onCameraPermissionDenied();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Lets the rationale dialog continue or abort the request. The activity is held weakly, so a
     * dialog that outlives the page does nothing instead of keeping it alive.
     */
    private static final class BreedWritePermissionRequest implements PermissionRequest {
        private final WeakReference<BreedWriteActivity> activityRef;

        private BreedWritePermissionRequest(BreedWriteActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            BreedWriteActivity activity = this.activityRef.get();
            if (activity != null) {
                ActivityCompat.requestPermissions(activity, BreedWritePermissions.cameraAndStoragePermissions, 3);
            }
        }

        @Override
        public void cancel() {
            BreedWriteActivity activity = this.activityRef.get();
            if (activity != null) {
                activity.onCameraPermissionDenied();
            }
        }
    }
}

/*
 * Checks camera and storage permissions for PregnantBabyProfileActivity before it takes a
 * background photo, using request code 9. requestPermission takes the photo at once when both are
 * held. Otherwise it shows the activity's rationale dialog with a
 * PregnantProfilePermissionRequest, or asks the system directly. The activity forwards the
 * system's answer to onRequestPermissionsResult, which chooses takePhoto, the never-ask-again
 * message or the denied message.
 */
package com.obterel.yuerbao.time.baby;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class PregnantProfilePermissions {
    private static final String[] cameraAndStoragePermissions = {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};
    static void requestPermission(PregnantBabyProfileActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, cameraAndStoragePermissions)) {
            activity.takePhoto();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(activity, cameraAndStoragePermissions)) {
                activity.showCameraRationale(new PregnantProfilePermissionRequest(activity));
            } else {
                // Code 9 must match the case in onRequestPermissionsResult and the code used by
                // the rationale's proceed.
                ActivityCompat.requestPermissions(activity, cameraAndStoragePermissions, 9);
            }
        }
    }

    static void onRequestPermissionsResult(PregnantBabyProfileActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 9:
                // Every entry must be granted. An empty result array, as a cancelled prompt can
                // return, counts as not granted.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.takePhoto();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, cameraAndStoragePermissions)) {
                    activity.onCameraPermissionNeverAskAgain();
                } else {
                    activity.onCameraPermissionDenied();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Carries the rationale dialog's choice back into the request. The activity is held weakly, so
     * a dialog that outlives the page neither keeps it in memory nor acts on it.
     */
    private static final class PregnantProfilePermissionRequest implements PermissionRequest {
        private final WeakReference<PregnantBabyProfileActivity> activityRef;

        private PregnantProfilePermissionRequest(PregnantBabyProfileActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            PregnantBabyProfileActivity activity = this.activityRef.get();
            if (activity != null) {
                ActivityCompat.requestPermissions(activity, PregnantProfilePermissions.cameraAndStoragePermissions, 9);
            }
        }

        @Override
        public void cancel() {
            PregnantBabyProfileActivity activity = this.activityRef.get();
            if (activity != null) {
                activity.onCameraPermissionDenied();
            }
        }
    }
}

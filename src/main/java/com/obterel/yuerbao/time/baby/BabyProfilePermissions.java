/*
 * Checks camera and storage permissions for BabyProfileActivity before it takes a photo.
 * requestPermission calls takePhoto at once when both are held. Otherwise it shows the activity's
 * rationale dialog with a BabyProfilePermissionRequest, or asks the system directly with request
 * code 1. The system's answer must then reach onRequestPermissionsResult, which sends it to
 * takePhoto, the never-ask-again handler or the denied handler.
 */
package com.obterel.yuerbao.time.baby;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class BabyProfilePermissions {
    private static final String[] cameraAndStoragePermissions = {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};

    static void requestPermission(BabyProfileActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, cameraAndStoragePermissions)) {
            activity.takePhoto();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(activity, cameraAndStoragePermissions)) {
                activity.showCameraRationale(new BabyProfilePermissionRequest(activity));
            } else {
                ActivityCompat.requestPermissions(activity, cameraAndStoragePermissions, 1);
            }
        }
    }

    static void onRequestPermissionsResult(BabyProfileActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // verifyPermissions needs every entry granted, so a partial grant counts as a
                // denial.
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
     * Handed to the rationale dialog. It holds the activity only weakly so a pending dialog cannot
     * keep it in memory, and both buttons do nothing once the activity has been collected.
     */
    private static final class BabyProfilePermissionRequest implements PermissionRequest {
        private final WeakReference<BabyProfileActivity> activityRef;

        private BabyProfilePermissionRequest(BabyProfileActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            BabyProfileActivity activity = this.activityRef.get();
            if (activity != null) {
                ActivityCompat.requestPermissions(activity, BabyProfilePermissions.cameraAndStoragePermissions, 1);
            }
        }

        @Override
        public void cancel() {
            BabyProfileActivity activity = this.activityRef.get();
            if (activity != null) {
                activity.onCameraPermissionDenied();
            }
        }
    }
}

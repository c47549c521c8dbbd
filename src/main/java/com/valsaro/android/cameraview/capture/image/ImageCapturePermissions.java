/*
 * Gates capture for ImageCaptureActivity on camera, audio-recording and external-storage-write
 * permissions. startCaptureWithPermission starts capture at once when all three are held.
 * Otherwise it stores a CapturePermissionRequest in the static pendingRequest and either shows the
 * activity's rationale dialog or asks the system directly with request code 0.
 * handlePermissionResult then grants the stored request or sends a refusal to onPermissionDenied
 * or to the settings dialog, and it clears pendingRequest for every code-0 result.
 */
package com.valsaro.android.cameraview.capture.image;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import com.valsaro.android.cameraview.utils.CaptureConfig;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class ImageCapturePermissions {

    /**
     * The same array is used for the check, the rationale test and both requests, so a permission
     * added here is covered by all of them.
     */
    private static final String[] cameraPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static void startCaptureWithPermission(ImageCaptureActivity activity, CaptureConfig captureConfig) {
        if (PermissionUtils.hasSelfPermissions(activity, cameraPermissions)) {
            activity.startCaptureFragment(captureConfig);
            return;
        }
        pendingRequest = new CapturePermissionRequest(activity, captureConfig);
        if (PermissionUtils.shouldShowRequestPermissionRationale(activity, cameraPermissions)) {
            activity.showRationaleDialog(pendingRequest);
            return;
        } else {
            // Request code 0 must match the case in handlePermissionResult and the code used in
            // proceed.
            ActivityCompat.requestPermissions(activity, cameraPermissions, 0);
            return;
        }
    }

    /**
     * Static, so it outlives a single activity instance; the request holds the activity only
     * through a WeakReference, so grant does nothing once that activity has been collected.
     */
    private static GrantableRequest pendingRequest;

    static void handlePermissionResult(ImageCaptureActivity activity, int requestCode,
                                       int[] grantResults) {
        switch (requestCode) {
            case 0:
                // Capture starts only when every permission in the result was granted.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingRequest != null) {
                        pendingRequest.grant();
                    }
                } else {
                    if (PermissionUtils.shouldShowRequestPermissionRationale(activity, cameraPermissions)) {
                        // User denied the permission
                        activity.onPermissionDenied();
                    } else {
                        // User denied the permission and don't ask again
                        activity.showCameraPermissionDenied();
                    }
                }
                pendingRequest = null;
                break;
            default:
                break;
        }
    }

    /**
     * proceed asks for the permissions again, cancel closes the screen and grant starts capture
     * with the stored config; each returns without effect once the activity reference has been
     * cleared.
     */
    private static final class CapturePermissionRequest implements GrantableRequest {

        private final WeakReference<ImageCaptureActivity> activityRef;
        private final CaptureConfig captureConfig;

        private CapturePermissionRequest(ImageCaptureActivity targetGuideActivity, CaptureConfig captureConfig) {
            this.activityRef = new WeakReference<>(targetGuideActivity);
            this.captureConfig = captureConfig;
        }

        @Override
        public void proceed() {
            ImageCaptureActivity target = activityRef.get();
            if (target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, cameraPermissions, 0);
        }

        @Override
        public void cancel() {
            ImageCaptureActivity target = activityRef.get();
            if (target == null) {
                return;
            }
            target.onPermissionDenied();
        }

        @Override
        public void grant() {
            ImageCaptureActivity target = activityRef.get();
            if (target == null) {
                return;
            }
            target.startCaptureFragment(captureConfig);
        }

    }
}

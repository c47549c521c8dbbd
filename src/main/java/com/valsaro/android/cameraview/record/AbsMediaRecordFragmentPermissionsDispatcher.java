/*
 * Static helper the record fragment calls so the camera starts only once all three permissions are
 * held. requestCameraWithCheck either grants at once, shows a rationale holding a
 * CameraPermissionRequest, or asks the system under request code 0. The fragment must pass its own
 * permission results to onRequestPermissionsResult, which ignores any other code.
 */
package com.valsaro.android.cameraview.record;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Asks for the camera, the microphone and storage together for the record screen. Granted runs
 * onCameraPermissionGranted; while Android would show a rationale, the screen explains first and asks again when
 * the user goes on; a refusal shows the screen's permission dialog.
 */
final class AbsMediaRecordFragmentPermissionsDispatcher {
    /**
     * Shared by the request and the result check, so a result under any other code is dropped.
     */
    private static final int REQUEST_CAMERA = 0;
    private static final String[] PERMISSION_CAMERA = new String[]{"android.permission.CAMERA",
            "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private AbsMediaRecordFragmentPermissionsDispatcher() {
    }

    static void requestCameraWithCheck(AbsMediaRecordFragment target) {
        // Checked against the host activity, and all three must be held, so one missing permission
        // sends the user down the request path.
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CAMERA)) {
            target.onCameraPermissionGranted();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERA)) {
            target.showPermissionRationale(new CameraPermissionRequest(target));
        } else {
            target.requestPermissions(PERMISSION_CAMERA, REQUEST_CAMERA);
        }
    }

    static void onRequestPermissionsResult(AbsMediaRecordFragment target, int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
            target.onCameraPermissionGranted();
        } else {
            target.showCameraPermissionDenied();
        }
    }

    private static final class CameraPermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a rationale dialog that outlives the fragment does not keep it alive;
         * proceed and cancel then do nothing.
         */
        private final WeakReference<AbsMediaRecordFragment> weakTarget;

        private CameraPermissionRequest(AbsMediaRecordFragment target) {
            weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            AbsMediaRecordFragment target = weakTarget.get();
            if (target != null) {
                target.requestPermissions(PERMISSION_CAMERA, REQUEST_CAMERA);
            }
        }

        @Override
        public void cancel() {
            AbsMediaRecordFragment target = weakTarget.get();
            if (target != null) {
                target.showCameraPermissionDenied();
            }
        }
    }
}

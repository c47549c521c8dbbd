package com.valsaro.android.videosdk.recorder;

import permissions.dispatcher.PermissionUtils;

/**
 * The recorder needs the camera, the microphone and storage, asked for in that order; when all are granted the
 * camera starts (initCamera). A refused permission shows its dialog: the rationale one while Android would still
 * ask, the denied one after "don't ask again".
 */
final class RecordFragmentPermissions {
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_AUDIO = 2;
    private static final int REQUEST_STORAGE = 3;

    private static final String[] CAMERA = {"android.permission.CAMERA"};
    private static final String[] AUDIO = {"android.permission.RECORD_AUDIO"};
    private static final String[] STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE"};

    private RecordFragmentPermissions() {
    }

    /** Asks for the first permission missing, or starts the camera when none is. */
    static void start(RecordFragment target) {
        if (!PermissionUtils.hasSelfPermissions(target.getActivity(), CAMERA)) {
            target.requestCameraPermission();
        } else if (!PermissionUtils.hasSelfPermissions(target.getActivity(), AUDIO)) {
            target.requestAudioPermission();
        } else if (!PermissionUtils.hasSelfPermissions(target.getActivity(), STORAGE)) {
            target.requestPermissions(STORAGE, REQUEST_STORAGE);
        } else {
            target.initCamera();
        }
    }

    static void requestCamera(RecordFragment target) {
        target.requestPermissions(CAMERA, REQUEST_CAMERA);
    }

    static void requestAudio(RecordFragment target) {
        target.requestPermissions(AUDIO, REQUEST_AUDIO);
    }

    static void onRequestPermissionsResult(RecordFragment target, int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_AUDIO && requestCode != REQUEST_STORAGE) {
            return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
            start(target);
            return;
        }
        String[] asked = requestCode == REQUEST_CAMERA ? CAMERA : requestCode == REQUEST_AUDIO ? AUDIO : STORAGE;
        boolean rationale = PermissionUtils.shouldShowRequestPermissionRationale(target, asked);
        if (requestCode == REQUEST_CAMERA) {
            if (rationale) {
                target.showCameraRationaleDialog();
            } else {
                target.showCameraDeniedDialog();
            }
        } else if (requestCode == REQUEST_AUDIO) {
            if (rationale) {
                target.showAudioRationaleDialog();
            } else {
                target.showAudioDeniedDialog();
            }
        } else if (rationale) {
            target.showStorageRationaleDialog();
        } else {
            target.showStorageDeniedDialog();
        }
    }
}

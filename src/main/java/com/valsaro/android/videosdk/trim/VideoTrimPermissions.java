/*
 * Gates VideoTrimActivity's download on the external-storage write permission. requestPermission
 * starts the download at once if the permission is held, and otherwise asks for it with request
 * code 0. handlePermissionResult takes the request code and the grant results. It starts the
 * download on a grant and sends a denial to one of two activity methods, depending on whether a
 * rationale should be shown.
 */
package com.valsaro.android.videosdk.trim;

/**
 * 请求存储权限
 *
 */
final class VideoTrimPermissions {

    private static final String[] storagePermissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

    static void requestPermission(VideoTrimActivity target) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(target, storagePermissions)) {
            target.startDownloadSource();
        } else {
            android.support.v4.app.ActivityCompat.requestPermissions(target, storagePermissions, 0);
        }
    }

    static void handlePermissionResult(VideoTrimActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            // Code 0 must match the code used in requestPermission. Other codes are ignored.
            case 0:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    activity.startDownloadSource();
                } else if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(activity, storagePermissions)) {
                    activity.requestStoragePermissionRetry();
                } else {
                    activity.requestStoragePermission();
                }
                return;
            default:
                return;
        }
    }
}

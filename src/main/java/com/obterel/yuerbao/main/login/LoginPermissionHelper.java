/*
 * Requests READ_PHONE_STATE for LoginActivity and routes the outcome back to it.
 * requestPhonePermission either reports the permission as granted at once or asks the system. The
 * system's answer comes back through LoginActivity.onRequestPermissionsResult into
 * handlePermissionResult, which calls the activity's granted, denied or never-ask-again method.
 */
package com.obterel.yuerbao.main.login;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class LoginPermissionHelper {
    /**
     * handlePermissionResult acts only on this code.
     */
    private static final int REQUEST_LOGIN_INFO = 1;

    // 访问设备信息
    private static final String PERMISSION_READ_PHONE_STATE = android.Manifest.permission.READ_PHONE_STATE;

    // 权限数组
    private static final String[] readPhonePermissions = new String[]{PERMISSION_READ_PHONE_STATE};

    /**
     * When the permission is not held, the result arrives later and asynchronously in
     * onRequestPermissionsResult.
     */
    static void requestPhonePermission(LoginActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, readPhonePermissions)) {
            target.onPhonePermissionGranted();
        } else {
            ActivityCompat.requestPermissions(target, readPhonePermissions, REQUEST_LOGIN_INFO);
        }
    }

    static void handlePermissionResult(LoginActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOGIN_INFO:
                // After a denial, a false rationale flag means the system will no longer show the
                // prompt, so it is treated as never-ask-again.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    // Permission granted
                    target.onPhonePermissionGranted();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, readPhonePermissions)) {
                    // "Never ask again"
                    target.onPermissionNeverAskAgain();
                } else {
                    // Permission denied
                    target.onPermissionDenied();
                }
                break;
            default:
                break;
        }
    }
}

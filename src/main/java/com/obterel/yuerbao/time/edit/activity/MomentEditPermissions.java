/*
 * Checks and requests the fine-location permission for MomentEditActivity's two location actions.
 * If the permission is already held the action runs at once; otherwise a request goes out with
 * code 6 for the picker or 7 for locating. The activity has to pass its permission result to
 * onPermissionResult, which matches the code and runs the action if the permission was granted. On
 * denial it calls onLocationNeverAskAgain when no rationale should be shown, or onLocationDenied
 * when one should.
 */
package com.obterel.yuerbao.time.edit.activity;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class MomentEditPermissions {

    private static final String[] PICKER_PERMISSIONS = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    private static final String[] LOCATE_PERMISSIONS = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};

    static void requestLocatePermission(MomentEditActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, LOCATE_PERMISSIONS)) {
            target.locate();
        } else {
            ActivityCompat.requestPermissions(target, LOCATE_PERMISSIONS, 7);
        }
    }

    static void requestPickerPermission(MomentEditActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PICKER_PERMISSIONS)) {
            target.showLocationPicker();
        } else {
            ActivityCompat.requestPermissions(target, PICKER_PERMISSIONS, 6);
        }
    }

    /**
     * Codes other than 6 and 7 fall through to default and do nothing.
     */
    static void onPermissionResult(MomentEditActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 6:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.showLocationPicker();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PICKER_PERMISSIONS)) {
                    target.onLocationNeverAskAgain();
                } else {
                    target.onLocationDenied();
                }
                break;
            case 7:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.locate();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, LOCATE_PERMISSIONS)) {
                    target.onLocationNeverAskAgain();
                } else {
                    target.onLocationDenied();
                }
                break;
            default:
                break;
        }
    }
}

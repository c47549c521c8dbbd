/*
 * Checks and requests fine location permission for ShortVideoEditActivity and sends the outcome
 * back to it: refreshLocation once granted, otherwise one of two denial callbacks. Both methods
 * use request code 3, so the activity's permission result must be passed to
 * onLocationPermissionResult.
 */
package com.obterel.yuerbao.video.post.activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class ShortVideoEditPermissions {

    private static final String[] LOCATION_PERMISSIONS = new String[] {"android.permission.ACCESS_FINE_LOCATION"};

    static void requestLocationPermission(ShortVideoEditActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, LOCATION_PERMISSIONS)) {
            target.refreshLocation();
        } else {
            ActivityCompat.requestPermissions(target, LOCATION_PERMISSIONS, 3);
        }
    }

    static void onLocationPermissionResult(ShortVideoEditActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 3:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.refreshLocation();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, LOCATION_PERMISSIONS)) {
                    target.onLocationPermissionRationale();
                } else {
                    target.onLocationPermissionDenied();
                }
                break;
            default:
                break;
        }
    }
}

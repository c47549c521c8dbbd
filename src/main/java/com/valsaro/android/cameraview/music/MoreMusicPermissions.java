/*
 * Runs the WRITE_EXTERNAL_STORAGE check for MoreMusicActivity. If the permission is held,
 * loadMusicTabs runs at once. If it is not, the activity shows a rationale dialog or the system
 * prompt appears. The prompt's result comes back through handlePermissionResult, which loads the
 * tabs on a grant and shows the settings hint when the user has chosen not to be asked again.
 */
package com.valsaro.android.cameraview.music;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class MoreMusicPermissions {

    private static final String[] storagePermissions = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final int REQUEST_STORAGE = 1;

    static void requestStoragePermission(MoreMusicActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, storagePermissions)) {
            //开始loading
            activity.loadMusicTabs();
        } else {
            // A rationale is due when the user denied before; the dialog's proceed re-issues the
            // same request code.
            if (PermissionUtils.shouldShowRequestPermissionRationale(activity, storagePermissions)) {
                activity.showWriteStoragePermissionRationale(new RetryStoragePermission(activity));
            } else {
                ActivityCompat.requestPermissions(activity, storagePermissions, REQUEST_STORAGE);
            }
        }
    }

    static void handlePermissionResult(MoreMusicActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    //开始loading
                    activity.loadMusicTabs();
                } else {
                    // A denial with no rationale means the system will not prompt again, so the
                    // user is sent toward settings; otherwise nothing happens until the next
                    // attempt.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, storagePermissions)) {
                        activity.showStorageDeniedHint();
                    }
                }
                break;
        }
    }

    private static final class RetryStoragePermission implements PermissionRequest {

        /**
         * Held weakly so a pending dialog does not keep the activity alive; proceed does nothing
         * once it has been collected.
         */
        private final WeakReference<MoreMusicActivity> activityRef;

        private RetryStoragePermission(MoreMusicActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            MoreMusicActivity activity = activityRef.get();
            if (activity == null) return;
            ActivityCompat.requestPermissions(activity, storagePermissions, REQUEST_STORAGE);
        }

        @Override
        public void cancel() {
            // Do nothing.
        }
    }

}

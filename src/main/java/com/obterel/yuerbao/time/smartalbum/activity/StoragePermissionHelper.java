/*
 * Runs the share activity's automatic composite save only once both external-storage permissions
 * are held, using the PermissionsDispatcher helpers. requestStoragePermission picks one of three
 * paths: save at once, show the activity's rationale dialog with a request object, or ask the
 * system directly. Every ask uses request code 12, so the activity must forward its permission
 * result to onStoragePermissionResult for the save to run after a grant.
 */
package com.obterel.yuerbao.time.smartalbum.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class StoragePermissionHelper {
    /**
     * Both permissions are checked and requested together, so the save needs both to be granted.
     */
    private static final String[] storagePermissions = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    static void requestStoragePermission(SmartAlbumShareActivity target) {
        if(PermissionUtils.hasSelfPermissions(target, storagePermissions)) {
            target.autoSaveComposite();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, storagePermissions)) {
            // The dialog gets a request object whose proceed() asks the system later, and the
            // dialog decides whether to call it.
            target.showRationaleDialog(new StoragePermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, storagePermissions, 12);
        }
    }

    static void onStoragePermissionResult(SmartAlbumShareActivity target, int requestCode, int[] grantResults) {
        switch(requestCode) {
            case 12:
                // Passes only if every entry in grantResults is granted. Partial grants fall
                // through to the denial branch.
                if(PermissionUtils.verifyPermissions(grantResults)) {
                    target.autoSaveComposite();
                } else if(!PermissionUtils.shouldShowRequestPermissionRationale(target, storagePermissions)) {
                    // denied with "never ask again"
                    target.showPermissionDeniedToast();
                }
                break;
        }
    }

    private static final class StoragePermissionRequest implements PermissionRequest {
        /**
         * Holds the activity weakly so a pending dialog request does not keep a destroyed activity
         * in memory. proceed() then does nothing if the activity is gone.
         */
        private final WeakReference<SmartAlbumShareActivity> activityRef;

        private StoragePermissionRequest(SmartAlbumShareActivity target) {
            this.activityRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            SmartAlbumShareActivity target = activityRef.get();
            if(target != null) {
                ActivityCompat.requestPermissions(target, storagePermissions, 12);
            }
        }

        @Override
        public void cancel() {
        }
    }
}

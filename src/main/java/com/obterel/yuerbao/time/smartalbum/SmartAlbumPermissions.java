/*
 * Makes every picture load in SmartAlbumCenterActivity wait until storage read and write
 * permissions are held. If they already are, the load starts at once. If not, a
 * StoragePermissionRequest is kept in a static field, and either the rationale dialog is shown or
 * the system is asked directly with request code 11. When the result comes back, granting runs the
 * kept load, while a denial the system will no longer explain leads to the denied state. The field
 * is cleared after each code-11 result.
 */
package com.obterel.yuerbao.time.smartalbum;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class SmartAlbumPermissions {

    private static final String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Only one request is kept at a time, so a newer call replaces an older one that has not been
     * answered.
     */
    private static GrantableRequest pendingRequest;

    static void requestStorageAndLoad(SmartAlbumCenterActivity target, boolean isStorageFetch) {
        if (PermissionUtils.hasSelfPermissions(target, storagePermissions)) {
            target.loadPictures(isStorageFetch);
        } else {
            // Otherwise, create a new request object and keep a reference to it.
            pendingRequest = new StoragePermissionRequest(target, isStorageFetch);

            // Show the rationale dialog first when needed.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, storagePermissions)) {
                target.showRationale(pendingRequest);
            } else {
                // Otherwise ask the system for the permissions directly.
                ActivityCompat.requestPermissions(target, storagePermissions, 11);
            }
        }
    }

    static void onStoragePermissionResult(SmartAlbumCenterActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 11:
                // On a grant, the kept request carries out the load with its original flag.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingRequest != null) {
                        pendingRequest.grant();
                    }
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, storagePermissions)) {
                    target.showStorageDenied();
                }
                pendingRequest = null;
                break;
        }
    }

    private static final class StoragePermissionRequest implements GrantableRequest {
        /**
         * Held weakly, so the static field does not keep a destroyed activity in memory. Both
         * proceed and grant do nothing once it has been collected.
         */
        private final WeakReference<SmartAlbumCenterActivity> activityRef;
        /**
         * Passed unchanged to loadPictures as its isStorageFetch flag.
         */
        private final boolean loadMore;

        private StoragePermissionRequest(SmartAlbumCenterActivity activity, boolean loadMore) {
            this.activityRef = new WeakReference<>(activity);
            this.loadMore = loadMore;
        }

        @Override
        public void proceed() {
            SmartAlbumCenterActivity activity = this.activityRef.get();
            if (activity == null) return;
            ActivityCompat.requestPermissions(activity, storagePermissions, 11);
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            SmartAlbumCenterActivity activity = this.activityRef.get();
            if (activity == null) return;
            activity.loadPictures(loadMore);
        }
    }

}

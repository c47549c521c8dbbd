/*
 * Gates cover picking in ForumRecipeEditPostActivity behind storage read and write permission,
 * using the PermissionsDispatcher utilities. requestStoragePermission has three outcomes. If
 * permission is already held it calls pickCover directly. If a rationale is due it shows one with
 * a request object. Otherwise it asks the system. The activity must forward its permission result
 * to onRequestPermissionsResult, which routes it to pickCover, onNeverAskAgain or
 * onPermissionDenied.
 */
package com.valsaro.minebex.forum.sendpost.activity;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ForumRecipeEditPostPermissions {

    private static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    static void requestStoragePermission(ForumRecipeEditPostActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, storagePermissions)) {
            target.pickCover();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, storagePermissions)) {
            target.showPermissionRationale(new StoragePermissionRequest(target));
        } else {
            // Request code 1 must match the case handled in onRequestPermissionsResult, or the
            // answer is silently dropped by the default branch.
            ActivityCompat.requestPermissions(target,
                    storagePermissions,
                    1);
        }
    }

    static void onRequestPermissionsResult(ForumRecipeEditPostActivity target, int requestCode,
            int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.pickCover();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, storagePermissions)) {
                    target.onNeverAskAgain();
                } else {
                    target.onPermissionDenied();
                }
                break;
            default:
                break;
        }
    }

    private static final class StoragePermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a pending rationale does not keep a finished activity alive; if it has
         * been collected, proceed and cancel do nothing.
         */
        private final WeakReference<ForumRecipeEditPostActivity> weakTarget;

        private StoragePermissionRequest(ForumRecipeEditPostActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ForumRecipeEditPostActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, storagePermissions, 1);
        }

        @Override
        public void cancel() {
            ForumRecipeEditPostActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.onPermissionDenied();
        }
    }
}

/*
 * Asks for read and write storage access before the album preview activity uses storage, in the
 * PermissionsDispatcher style. A request is either granted at once, preceded by a rationale shown
 * by the activity, or sent to the system under request code 14. The activity must forward its
 * permission results to onRequestPermissionsResult, which turns code 14 into one of three
 * callbacks: granted, denied or never ask again. The rationale path hands the activity a
 * StoragePermissionRequest, whose proceed and cancel continue the same flow.
 */
package com.obterel.yuerbao.time.album.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class PreviewPermissionHelper {
    private static final String[] PERMISSION_STORAGE = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    static void requestStorageWithPermissionCheck(TimeAlbumPreviewActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STORAGE)) {
            target.onStoragePermissionGranted();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STORAGE)) {
            target.showStorageRationale(new StoragePermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_STORAGE, 14);
        }
    }

    static void onRequestPermissionsResult(TimeAlbumPreviewActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 14:
                // All requested permissions must be granted; a single denied entry among the two
                // counts as a denial.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.onStoragePermissionGranted();
                    return;
                } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STORAGE)) {
                    target.onStoragePermissionDenied();
                    return;
                } else {
                    target.onStorageNeverAskAgain();
                    return;
                }
            default:
                return;
        }
    }

    private static final class StoragePermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a pending rationale does not keep a finished activity alive; proceed and
         * cancel do nothing once it has been collected.
         */
        private final WeakReference<TimeAlbumPreviewActivity> weakTarget;

        private StoragePermissionRequest(TimeAlbumPreviewActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            TimeAlbumPreviewActivity target = this.weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, PERMISSION_STORAGE, 14);
            }
        }

        @Override
        public void cancel() {
            TimeAlbumPreviewActivity target = this.weakTarget.get();
            if (target != null) {
                target.onStoragePermissionDenied();
            }
        }
    }
}

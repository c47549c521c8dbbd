/*
 * Handles the photo-edit activity's write-external-storage checks for two flows, editing and
 * printing, each tied to its own request code: 18 for edit and 19 for print. A flow starts with
 * requestStorageForEdit or requestStorageForPrint. If the permission is already held, the matching
 * granted callback runs at once. If the system asks for a rationale, the activity gets a request
 * object to show it with; otherwise the system dialog opens directly. The activity must pass its
 * permission result to onRequestPermissionsResult, which maps the code back to the same flow.
 */
package com.obterel.yuerbao.time.album.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class PhotoEditStoragePermissions {
    /**
     * Both arrays hold the same permission, so granting it for one flow also passes the other
     * flow's hasSelfPermissions check.
     */
    private static final String[] storagePermissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] printStoragePermissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Handed to the activity's rationale UI and holds the activity only weakly, so proceed does
     * nothing once the activity has been collected. Cancel is empty, so declining the rationale
     * sends no callback at all.
     */
    private static final class PhotoStoragePermissionRequest implements PermissionRequest {
        private final WeakReference<TimePrintPhotoEditActivity> activityRef;

        private PhotoStoragePermissionRequest(TimePrintPhotoEditActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void proceed() {
            TimePrintPhotoEditActivity activity = this.activityRef.get();
            if (activity != null) {
                // Code 18 must match the edit case in onRequestPermissionsResult, or the result
                // never reaches onStoragePermissionGrantedForEdit.
                ActivityCompat.requestPermissions(activity, PhotoEditStoragePermissions.storagePermissions, 18);
            }
        }

        @Override
        public void cancel() {
        }
    }

    private static final class PrintStoragePermissionRequest implements PermissionRequest {
        private final WeakReference<TimePrintPhotoEditActivity> activityRef;

        private PrintStoragePermissionRequest(TimePrintPhotoEditActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void proceed() {
            TimePrintPhotoEditActivity activity = this.activityRef.get();
            if (activity != null) {
                // Code 19 routes the result to the print case in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(activity, PhotoEditStoragePermissions.printStoragePermissions, 19);
            }
        }

        @Override
        public void cancel() {
        }
    }

    static void requestStorageForEdit(TimePrintPhotoEditActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, storagePermissions)) {
            target.onStoragePermissionGrantedForEdit();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, storagePermissions)) {
            target.showStoragePermissionRationale(new PhotoStoragePermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, storagePermissions, 18);
        }
    }

    static void requestStorageForPrint(TimePrintPhotoEditActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, printStoragePermissions)) {
            target.onStoragePermissionGrantedForPrint();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, printStoragePermissions)) {
            target.showStoragePermissionRationale(new PrintStoragePermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, printStoragePermissions, 19);
        }
    }

    /**
     * A denial calls onStoragePermissionNeverAskAgain only when the system would no longer show a
     * rationale. An ordinary denial produces no callback, and codes other than 18 and 19 are
     * ignored.
     */
    static void onRequestPermissionsResult(TimePrintPhotoEditActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 18:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.onStoragePermissionGrantedForEdit();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, storagePermissions)) {
                    target.onStoragePermissionNeverAskAgain();
                }
                return;
            case 19:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.onStoragePermissionGrantedForPrint();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, printStoragePermissions)) {
                    target.onStoragePermissionNeverAskAgain();
                }
                return;
            default:
                return;
        }
    }
}

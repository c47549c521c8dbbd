/*
 * Gates the two storage-writing steps of StickerHomeActivity, downloading a picked image and
 * saving the edited result for sharing, behind WRITE_EXTERNAL_STORAGE. If the permission is held,
 * the activity method runs at once. Otherwise the call is stored as a pending request in a static
 * field and the system is asked, with request code 7 for download or 8 for share. The activity's
 * onRequestPermissionsResult forwards the answer to onPermissionResult, which grants the pending
 * request or reports the denial, then clears the field. Pending requests hold the activity weakly,
 * so a waiting request does not keep a destroyed screen in memory.
 */
package com.valsaro.android.image.sticker.activity;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionUtils;

final class StickerPermissions {
    // 相册权限管理
    private static final String[] downloadPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The two arrays hold the same permission, but each pairs with its own request code, so a
     * result can be routed back to the right action.
     */
    private static final String[] savePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    // 下载图片
    static void downloadWithPermissionCheck(StickerHomeActivity target, final String path) {
        if (PermissionUtils.hasSelfPermissions(target, downloadPermissions)) {
            target.downloadImage(path);
        } else {
            // Only one pending download is kept; a second call before the answer arrives replaces
            // the first, and only the newer path is downloaded.
            pendingDownload = new PendingDownloadRequest(target, path);
            ActivityCompat.requestPermissions(target, downloadPermissions, 7);
        }
    }

    // 分享图片
    static void shareWithPermissionCheck(StickerHomeActivity target, final String path) {
        if (PermissionUtils.hasSelfPermissions(target, savePermissions)) {
            target.shareSavedImage(path);
        } else {
            pendingSave = new PendingSaveRequest(target, path);
            ActivityCompat.requestPermissions(target, savePermissions, 8);
        }
    }

    private static permissions.dispatcher.GrantableRequest pendingDownload;

    private static permissions.dispatcher.GrantableRequest pendingSave;

    /**
     * The request code decides which pending field is used. If every grant result is positive, the
     * stored action runs through grant(). If not, the activity gets the never-ask-again handler
     * when no rationale should be shown, or the plain denial handler otherwise. Unknown codes are
     * ignored.
     */
    static void onPermissionResult(StickerHomeActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 7:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingDownload != null) {
                        pendingDownload.grant();
                    }
                } else {
                    // Never ask again is selected, or device policy prohibits the app from having that permission.
                    // So, disable that feature, or fall back to another situation...
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, downloadPermissions)) {
                        target.onStoragePermissionNeverAskAgain();
                    } else {
                        target.onStoragePermissionDenied();
                    }
                }
                // Cleared on both outcomes, so a later result with the same code cannot replay an
                // old request.
                pendingDownload = null;
                break;
            case 8:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingSave != null) {
                        pendingSave.grant();
                    }
                } else {
                    // Never ask again is selected, or device policy prohibits the app from having that permission.
                    // So, disable that feature, or fall back to another situation...
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, savePermissions)) {
                        target.onStoragePermissionNeverAskAgain();
                    } else {
                        target.onStoragePermissionDenied();
                    }
                }
                pendingSave = null;
                break;
            default:
                break;
        }
    }

    /**
     * proceed() asks for the permission again, cancel() reports a denial, and grant() starts the
     * download. Each does nothing once the activity has been garbage-collected.
     */
    private static final class PendingDownloadRequest implements permissions.dispatcher.GrantableRequest {
        private final WeakReference<StickerHomeActivity> activityRef;
        private final String path;

        private PendingDownloadRequest(StickerHomeActivity activity, String path) {
            this.activityRef = new WeakReference<>(activity);
            this.path = path;
        }

        @Override
        public void proceed() {
            StickerHomeActivity activity = activityRef.get();
            if (activity != null) {
                ActivityCompat.requestPermissions(activity, downloadPermissions, 7);
            }

        }

        @Override
        public void cancel() {
            StickerHomeActivity activity = activityRef.get();
            if (activity != null) {
                activity.onStoragePermissionDenied();
            }
        }

        @Override
        public void grant() {
            StickerHomeActivity activity = activityRef.get();
            if (activity != null) {
                activity.downloadImage(path);
            }
        }
    }

    /**
     * The counterpart of PendingDownloadRequest for the save-and-share step; it uses request code
     * 8 and calls shareSavedImage on grant.
     */
    private static final class PendingSaveRequest implements permissions.dispatcher.GrantableRequest {
        private final WeakReference<StickerHomeActivity> activityRef;
        private final String path;

        private PendingSaveRequest(StickerHomeActivity activity, String path) {
            this.activityRef = new WeakReference<>(activity);
            this.path = path;
        }

        @Override
        public void proceed() {
            StickerHomeActivity activity = activityRef.get();
            if (activity != null) {
                ActivityCompat.requestPermissions(activity, savePermissions, 8);
            }

        }

        @Override
        public void cancel() {
            StickerHomeActivity activity = activityRef.get();
            if (activity != null) {
                activity.onStoragePermissionDenied();
            }
        }

        @Override
        public void grant() {
            StickerHomeActivity activity = activityRef.get();
            if (activity != null) {
                activity.shareSavedImage(path);
            }
        }
    }
}

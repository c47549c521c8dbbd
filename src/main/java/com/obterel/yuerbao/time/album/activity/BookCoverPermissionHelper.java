/*
 * Gates the book cover activity's cover loading and cover saving behind the external-storage write
 * permission. When the permission is held, each method runs its action at once; otherwise it asks
 * the system for the permission under its own request code, 16 for the cover and 15 for the
 * download.
 */
package com.obterel.yuerbao.time.album.activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class BookCoverPermissionHelper {
    private static final String[] PERMISSION_DOWNLOAD = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] PERMISSION_COVER = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * When the permission is already held, the cover loads right away on the caller's thread;
     * otherwise only the system prompt is shown from here.
     */
    static void requestCoverWithPermissionCheck(TimeBookCoverActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_COVER)) {
            target.loadCoverImage();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_COVER, 16);
        }
    }

    static void requestDownloadWithPermissionCheck(TimeBookCoverActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOWNLOAD)) {
            target.saveCover();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_DOWNLOAD, 15);
        }
    }
}

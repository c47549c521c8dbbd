/*
 * Routes a storage-permission check for PuzzleActivity to one of its callbacks.
 * requestStoragePermission saves at once when read and write storage are both held. When the
 * system says a rationale should be shown, it hands a PermissionRequest to showStorageRationale;
 * otherwise it asks the system with request code 10. handlePermissionResult takes the result of
 * that request: it saves on a full grant and otherwise picks between showStorageTip and
 * onStorageDenied.
 */
package com.obterel.yuerbao.time.puzzle;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class PuzzleActivityPermissions {
    /**
     * Both entries are checked and requested together, so a partial grant counts as not granted.
     */
    private static final String[] STORAGE_PERMISSIONS=new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    static void requestStoragePermission(PuzzleActivity target) {
        if(PermissionUtils.hasSelfPermissions(target, STORAGE_PERMISSIONS)) {
            target.savePuzzle();
        } else if(PermissionUtils.shouldShowRequestPermissionRationale(target, STORAGE_PERMISSIONS)) {
            target.showStorageRationale(new PuzzleActivityPermissions.PuzzleActivityPermissionRequest(target));
        } else {
            // Code 10 must match the case in handlePermissionResult and the one used in proceed.
            ActivityCompat.requestPermissions(target, STORAGE_PERMISSIONS, 10);
        }

    }

    static void handlePermissionResult(PuzzleActivity target, int requestCode, int[] grantResults) {
        switch(requestCode) {
            case 10:
                if(PermissionUtils.verifyPermissions(grantResults)) {
                    target.savePuzzle();
                } else if(!PermissionUtils.shouldShowRequestPermissionRationale(target, STORAGE_PERMISSIONS)) {
                    target.showStorageTip();
                } else {
                    target.onStorageDenied();
                }
            default:
        }
    }

    /**
     * Handed to the rationale UI so it can re-issue the system request or report denial. The
     * activity is held weakly so a pending request does not keep it reachable, and both callbacks
     * do nothing once it has been collected.
     */
    private static final class PuzzleActivityPermissionRequest implements PermissionRequest {
        private final WeakReference<PuzzleActivity> weakTarget;

        private PuzzleActivityPermissionRequest(PuzzleActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            PuzzleActivity target = this.weakTarget.get();
            if(target != null) {
                // Re-issues the system request with the same code 10 that handlePermissionResult
                // expects.
                ActivityCompat.requestPermissions(target, PuzzleActivityPermissions.STORAGE_PERMISSIONS, 10);
            }

        }

        @Override
        public void cancel() {
            PuzzleActivity target = this.weakTarget.get();
            if(target != null) {
                target.onStorageDenied();
            }

        }
    }
}

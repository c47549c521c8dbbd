/*
 * Gates the video post of ForumPostDialogFragment behind storage, camera and audio permissions,
 * and posts at once when all are held. Otherwise it either gives the fragment a rationale callback
 * or asks the system directly. handlePermissionResult later turns the result into a post, a
 * never-ask-again notice or a denial notice. Both request paths use request code 0, the only code
 * the result handler acts on.
 */
package com.valsaro.minebex.forum.home.fragment;

import android.Manifest;
import android.content.Context;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * 动态权限申请
 */

final class PostPermissionHelper {
    /**
     * The check, the rationale test and the request all use this one array, so any entry added
     * here must be granted before a video post.
     */
    private static final String[] PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    static void requestStoragePermissions(ForumPostDialogFragment target) {
        if (PermissionUtils.hasSelfPermissions((Context) target.getActivity(), PERMISSIONS)) {
            // 权限都具备
            target.sendVideoPost();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSIONS)) {
            // Display UI and wait for user interaction
            target.showVideoPermissionRationale(new PermissionCallback(target));
        } else {
            target.requestPermissions(PERMISSIONS, 0);
        }
    }

    static void handlePermissionResult(ForumPostDialogFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.sendVideoPost();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSIONS)) {
                    // Never asked again selected, or device policy prohibits the app from having that permission.
                    // So, disable that feature, or fall back to another situation...
                    target.onVideoPermissionNeverAsk();
                } else {
                    // Show that the permission has been denied
                    target.onVideoPermissionDenied();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds the fragment only weakly, so a rationale prompt still waiting on the user does not
     * keep a destroyed fragment alive; once the fragment is collected, proceed and cancel do
     * nothing.
     */
    private static final class PermissionCallback implements PermissionRequest {

        private final WeakReference<ForumPostDialogFragment> fragmentRef;

        private PermissionCallback(ForumPostDialogFragment target) {
            this.fragmentRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ForumPostDialogFragment target = fragmentRef.get();
            if (target == null) return;
            target.requestPermissions(PERMISSIONS, 0);
        }

        @Override
        public void cancel() {
            ForumPostDialogFragment target = fragmentRef.get();
            if (target == null) return;
            target.onVideoPermissionDenied();
        }
    }
}

package com.obterel.yuerbao.video.activity.activity;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ShortVideoActivityPermissions {

    private static final String[] mediaPermissions = new String[] {
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO
    };

    static void requestPostVideo(ShortVideoActivityDetailActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, mediaPermissions)) {
            target.openPostVideo();

        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, mediaPermissions)) {
            target.showPermissionRationale(new PostVideoPermissionCallback(target));

        } else {
            ActivityCompat.requestPermissions(target, mediaPermissions, REQUEST_MEDIA_PERMISSION);
        }
    }

    static void handlePermissionResult(ShortVideoActivityDetailActivity target, int requestCode,
            int[] grantResults) {

        switch (requestCode) {
            case REQUEST_MEDIA_PERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openPostVideo();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, mediaPermissions)) {
                        target.showPermissionNeverAsk();
                    } else {
                        target.showPermissionDenied();
                    }
                }
                return;
        }
    }

    private static final int REQUEST_MEDIA_PERMISSION = 2;

    private static final class PostVideoPermissionCallback implements PermissionRequest {
        private final WeakReference<ShortVideoActivityDetailActivity> activityRef;

        private PostVideoPermissionCallback(ShortVideoActivityDetailActivity target) {
            this.activityRef = new WeakReference<ShortVideoActivityDetailActivity>(target);
        }

        @Override
        public void proceed() {
            ShortVideoActivityDetailActivity target = activityRef.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, mediaPermissions, REQUEST_MEDIA_PERMISSION);
        }

        @Override
        public void cancel() {
            ShortVideoActivityDetailActivity target = activityRef.get();
            if (target == null) return;
            target.showPermissionDenied();
        }
    }
}

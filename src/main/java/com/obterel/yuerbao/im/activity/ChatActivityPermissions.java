/*
 * Runs the camera and storage permission flow for ChatActivity. checkCameraPermission opens the
 * camera when both permissions are already held. If the system asks for a rationale, it shows one
 * with a request object; otherwise it requests the permissions with code 0.
 * onCameraPermissionResult handles code 0 by opening the camera when access is granted. On denial,
 * it tells the activity whether the denial was permanent.
 */
package com.obterel.yuerbao.im.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionUtils;
import permissions.dispatcher.PermissionRequest;

/**
 * 权限申请
 */
final class ChatActivityPermissions {

    /**
     * Both permissions are checked, explained and requested together as one group.
     */
    private static final String[] requiredPermissions = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};


    static void checkCameraPermission(ChatActivity activity){
        if (  PermissionUtils.hasSelfPermissions(activity,requiredPermissions)){
            activity.openCamera();
        } else  if(PermissionUtils.shouldShowRequestPermissionRationale(activity,requiredPermissions)){
            activity.showCameraRationale(new ChatActivityPermissionRequest(activity));
        } else{
            // Request code 0 must match the case handled in onCameraPermissionResult.
            ActivityCompat.requestPermissions(activity,requiredPermissions,0);
        }
    }

    static void onCameraPermissionResult(ChatActivity target, int requestCode,
                                         int[] grantResults) {
        switch (requestCode) {
          case 0:
            if (PermissionUtils.verifyPermissions(grantResults)) {
              target.openCamera();
            } else {
              // After a denial, no rationale flag is read as the user having chosen not to be
              // asked again.
              if (!PermissionUtils.shouldShowRequestPermissionRationale(target, requiredPermissions)) {
                // Never ask is checked, call the callback method
                target.onCameraNeverAsk();
              } else {
                // Permission has been denied
                target.onCameraDenied();
              }
            }
            break;
          // Results for other request codes are ignored.
          default:
            break;
            }
        }


    private static final class ChatActivityPermissionRequest implements PermissionRequest {

        /**
         * Weak reference so a pending rationale does not keep the activity alive; proceed and
         * cancel do nothing once it has been collected.
         */
        private final WeakReference<ChatActivity> activityRef;

        private ChatActivityPermissionRequest(ChatActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            ChatActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Uses the same permission group and code 0 as the direct request, so the result takes
            // the same path.
            ActivityCompat.requestPermissions(activity, requiredPermissions, 0);
        }

        @Override
        public void cancel() {
            ChatActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.onCameraDenied();
        }
    }




}

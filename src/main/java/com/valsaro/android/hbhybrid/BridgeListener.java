/*
 * Every nested interface extends the empty base type. One registry method that takes
 * BridgeListener can therefore hold any of them, and the caller picks which event to deliver by
 * checking the subtype.
 */
package com.valsaro.android.hbhybrid;

import android.app.Activity;
import android.content.Intent;

/**
 * 这里召集了所有页面生命周期需要感知的Hybrid事件
 */
public interface BridgeListener {

    interface ActivityResultListener extends BridgeListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    interface PermissionResultListener extends BridgeListener {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }


    interface ShareListener extends BridgeListener {
        void shareSuccess(boolean isSuccess);
    }

    interface ResumeListener extends BridgeListener {
        void onResume(Activity activity);
    }

    interface CloseListener extends BridgeListener {
        boolean onClose(Activity activity);
    }

}

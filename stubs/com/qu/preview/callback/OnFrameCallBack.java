/* Stand-in for the Qupai recorder SDK (not served): told each preview frame, or that the camera didn't open. */
package com.qu.preview.callback;

import android.hardware.Camera;

public interface OnFrameCallBack {
    void openFailed();

    void onFrameBack(byte[] bytes, int width, int height, Camera.CameraInfo info);
}

/* Stand-in for the TuSDK image SDK (not served). Replaces TuSdkStillCameraInterface, the still camera that
 * TuSdk.camera(...) hands out. */
package org.lasque.tusdk.core.utils.hardware;

import org.lasque.tusdk.core.TuSdkResult;

public interface TuSdkStillCameraInterface {

    interface TuSdkStillCameraListener {
        void onStillCameraStateChanged(TuSdkStillCameraInterface camera, TuSdkStillCameraAdapter.CameraState state);

        void onStillCameraTakedPicture(TuSdkStillCameraInterface camera, TuSdkResult result);
    }

    void setCameraListener(TuSdkStillCameraListener listener);

    void setPreviewMaxSize(int maxSize);

    TuSdkStillCameraAdapter adapter();

    void setEnableFaceDetection(boolean enable);

    void switchFilter(String filterCode);

    void setFlashMode(CameraConfigs.CameraFlash flash);

    void startCameraCapture();

    void resumeCameraCapture();

    void stopCameraCapture();

    void rotateCamera();

    void captureImage();

    void destroy();
}

/*
 * Declares the camera controls a recorder drives: counting and switching cameras, flash mode,
 * photo capture, exposure, focus mode and point, zoom, starting and stopping preview, and release,
 * plus setters for the frame callback, camera parameters, preview size, GL display view and camera
 * id.
 */
package com.duanqu.recorder.camera;

import android.graphics.Point;
import android.opengl.GLSurfaceView;

import com.duanqu.struct.recorder.CameraParam;
import com.duanqu.struct.recorder.FlashType;
import com.qu.preview.callback.OnFrameCallBack;

public interface QUICamera {

    public int getCameraCount();

    public int switchCamera(CameraParam cameraParam);

    public int switchCamera();

    /**
     * Returns the resulting FlashType, so callers learn which mode the switch landed on, while
     * setLight sets one directly.
     */
    public FlashType switchLight();

    public void setLight(FlashType auto);

    public void takePhoto();

    public void setExposureCompensation(int exposureCompensation);

    public void setFocusMode(int focusMode);


    public void startPreview();

    public void stopPreview();

    public void setZoom(float zoom);

    public void setFocus(Point point);

    public void release();


    void setOnFrameCallback(OnFrameCallBack callback);

    void setCameraParam(CameraParam cameraParam);

    void setPreviewSize(int width, int height);

    void setDisplayView(GLSurfaceView glSurfaceView);

    void setCameraId(int cameraId);
}

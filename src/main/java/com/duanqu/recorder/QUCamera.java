/*
 * Wraps a CameraProxy and a lazily built CamView behind the QUICamera interface. Camera id,
 * preview size and display view are only stored until startPreview, whose first call builds the
 * CamView from them and whose later calls reopen the camera through the proxy on the existing
 * surface texture. A native-ready listener given before the view exists is held and handed over
 * when it is built. Flash state is kept as an index from 0 to 3 that mirrors FlashType, so
 * switchLight can step through OFF, AUTO, ON and TORCH. Most other calls forward straight to the
 * proxy.
 */
package com.duanqu.recorder;

import android.graphics.Point;
import android.opengl.GLSurfaceView;

import com.duanqu.recorder.camera.QUICamera;
import com.duanqu.struct.recorder.CameraParam;
import com.duanqu.struct.recorder.FlashType;
import com.qu.preview.CamView;
import com.qu.preview.CameraProxy;
import com.qu.preview.callback.OnFrameCallBack;
import com.qu.preview.callback.OnNativeReady;

/**
 * 相机直接操作类
 *
 */

class QUCamera implements QUICamera {

    /**
     * Null until the first startPreview; stopPreview keeps it, so later starts take the reopen
     * branch.
     */
    private CamView camView; // 预览视图
    private GLSurfaceView glSurfaceView; // 预览视图

    /**
     * The numeric order of these four values is the order switchLight cycles through.
     */
    private static final int FLASH_MODE_OFF = 0; // 关闭闪光灯
    private static final int FLASH_MODE_AUTO = 1; // 自动模式
    private static final int FLASH_MODE_ON = 2; // 打开闪光灯
    private static final int FLASH_MODE_TORCH = 3; // 火炬模式

    /**
     * Starts at 0, which is FLASH_MODE_OFF.
     */
    private int currentFlashMode; // 当前的闪光灯模式
    private int previewWidth; // 预览视图宽度
    private int previewHeight; // 预览视图高度
    private int cameraId; // 相机id

    private CameraProxy cameraProxy = new CameraProxy(); // 相机代理

    /**
     * Only used when the listener arrives before the CamView exists; startPreview passes it on.
     */
    private OnNativeReady nativeInitedListener; // 初始化监听

    @Override
    public void setDisplayView(GLSurfaceView displayView) {
        this.glSurfaceView = displayView;
    }

    @Override
    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    @Override
    public void setPreviewSize(int width, int height) {
        this.previewWidth = width;
        this.previewHeight = height;
    }

    public void setFps(int fps){
        cameraProxy.setFps(fps);
    }

    public boolean setFlashMode(FlashType flashMode) {
        // The index is updated before the proxy is asked, so it changes even when the proxy
        // rejects the mode; switchLight restores it in that case.
        switch (flashMode) {
            case AUTO:
                currentFlashMode = FLASH_MODE_AUTO;
                break;
            case ON:
                currentFlashMode = FLASH_MODE_ON;
                break;
            case OFF:
                currentFlashMode = FLASH_MODE_OFF;
                break;
            case TORCH:
                currentFlashMode = FLASH_MODE_TORCH;
                break;
        }
        // The proxy receives the string form of the FlashType, and its boolean result is returned
        // as is.
        return cameraProxy.setFlashMode(flashMode.toString());
    }

    public void setRotation(int rotation){
        cameraProxy.setRotation(rotation);
    }

    public void setOnNativeReadyListener(OnNativeReady listener){
        // Once the CamView exists the listener goes straight to it; before that it is held for
        // startPreview.
        if(camView != null){
            camView.setOnNativeReadyListener(listener);
        }else{
            nativeInitedListener = listener;
        }
    }

    public long getNativeHandle(){
        // Needs a CamView, so it is only valid after startPreview; the ready callback comes from
        // the CamView, so calls made there are covered.
        return camView.getHandle();
    }

    @Override
    public void startPreview() {
        if (camView == null) {
            // Uses the id, size and display view set earlier, so those setters must run before the
            // first start.
            camView = new CamView(glSurfaceView, previewWidth, previewHeight);
            camView.setOnNativeReadyListener(nativeInitedListener);
            camView.setCameraProxy(cameraProxy);
            camView.setDefaultCameraId(cameraId);
            camView.setPreviewSize(previewWidth, previewHeight);

        } else {
            // Width is cast to float so the division is not integer division; for example 1080 by
            // 1920 gives an aspect of 0.5625, and a zero height gives Infinity or NaN rather than
            // an exception.
            float width = (float) glSurfaceView.getWidth();
            float height = glSurfaceView.getHeight();
            float aspect = width / height;

            cameraProxy.setAspect(aspect);
            cameraProxy.setSurfaceTexture(camView.getSurfaceTexture());
            cameraProxy.openCam(previewWidth, previewHeight,cameraId);
        }
    }

    @Override
    public void setCameraParam(CameraParam cameraParam) {
        cameraProxy.setCameraParam(cameraParam);
    }

    /**
     * 切换摄像头,并返回当前摄像头id
     */
    @Override
    public int switchCamera() {
        cameraId = cameraProxy.switchCamera();
        return cameraId;
    }

    /**
     * 切换闪光灯
     */
    @Override
    public FlashType switchLight() {
        int previousFlashMode = currentFlashMode;
        // Any index at or past TORCH (3) wraps to OFF (0); otherwise it steps up by one, e.g. ON
        // (2) becomes TORCH (3).
        if (currentFlashMode >= FLASH_MODE_TORCH) {
            currentFlashMode = FLASH_MODE_OFF;
        } else {
            currentFlashMode++;
        }

        FlashType flashTyp = getFlashType();
        // If the proxy rejects TORCH, OFF is tried next. If the proxy rejects the mode, the index
        // returns to the previous mode. The returned type follows the index.
        if (!setFlashMode(flashTyp)
                && (flashTyp != FlashType.TORCH || !setFlashMode(FlashType.OFF))) {
            currentFlashMode = previousFlashMode;
        }
        flashTyp = getFlashType();

        return flashTyp;
    }

    /**
     * 获取闪光灯类型
     */
    private FlashType getFlashType() {
        // An index outside 0 to 3 maps to OFF through this default.
        FlashType flashType = FlashType.OFF;
        switch (currentFlashMode) {
            case FLASH_MODE_OFF:
                flashType = FlashType.OFF;
                break;
            case FLASH_MODE_AUTO:
                flashType = FlashType.AUTO;
                break;
            case FLASH_MODE_ON:
                flashType = FlashType.ON;
                break;
            case FLASH_MODE_TORCH:
                flashType = FlashType.TORCH;
                break;
        }
        return flashType;
    }

    @Override
    public void setLight(FlashType flashType) {

    }

    /**
     * 缩放
     */
    @Override
    public void setZoom(float zoom) {
        cameraProxy.setZoom(zoom);
    }

    @Override
    public int getCameraCount() {
        return cameraProxy.getCameraCount();
    }

    @Override
    public int switchCamera(CameraParam cameraParam) {
        return 0;
    }

    /**
     * 设置对焦
     */
    @Override
    public void setFocus(Point rect) {
        // Only the point's x and y are passed on for manual focus.
        cameraProxy.manulFocus(rect.x, rect.y);
    }

    @Override
    public void setFocusMode(int focusMode) {
        cameraProxy.setFocusMode(focusMode);
    }

    @Override
    public void setExposureCompensation(int exposureCompensation) {
        cameraProxy.setExposureCompensation(exposureCompensation);
    }

    public int getOutputWidth(){
        // Reports 0 until startPreview has built the CamView.
        return camView != null ? camView.getOutputWidth() : 0;
    }

    public int getOutputHeight(){
        return camView != null ? camView.getOutputHeight() : 0;
    }

    @Override
    public void stopPreview() {
        // Closes the camera but keeps the CamView, so a later startPreview reopens the camera on
        // the same surface texture.
        cameraProxy.closeCam();
    }

    @Override
    public void release() {
        // Needs the CamView built by startPreview.
        camView.release();
    }

    @Override
    public void takePhoto() {
        cameraProxy.takePhoto();
    }

    @Override
    public void setOnFrameCallback(OnFrameCallBack callBack) {
        cameraProxy.setOnFrameCallBack(callBack);
    }
}

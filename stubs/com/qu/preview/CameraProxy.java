/* Stand-in for the Qupai recorder SDK (not served). Replaces CameraProxy, the recorder's camera, with
 * android.hardware.Camera: it opens the camera of the id asked for onto the renderer's SurfaceTexture at the preview
 * size nearest the one asked for, hands each preview frame to the frame callback, and sets flash, zoom, focus and
 * exposure. dirtyFreshCount tells the renderer how many frames still need its texture matrix refreshed. */
package com.qu.preview;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.duanqu.struct.recorder.CameraParam;
import com.qu.preview.callback.OnFrameCallBack;

import java.io.IOException;
import java.util.List;

public class CameraProxy {
    public int dirtyFreshCount;

    private Camera camera;
    private int cameraId;
    private int width;
    private int height;
    private int fps;
    private int rotation;
    private float aspect;
    private String flashMode = Camera.Parameters.FLASH_MODE_OFF;
    private SurfaceTexture surfaceTexture;
    private OnFrameCallBack frameCallBack;

    public void setFps(int fps) {
        this.fps = fps;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
        if (camera != null) {
            camera.setDisplayOrientation(rotation);
        }
    }

    public void setAspect(float aspect) {
        this.aspect = aspect;
    }

    public float getAspect() {
        return aspect;
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    public void setOnFrameCallBack(OnFrameCallBack callBack) {
        frameCallBack = callBack;
    }

    /** The settings come one by one (flash, zoom, focus, exposure); a whole set adds none. */
    public void setCameraParam(CameraParam cameraParam) {
    }

    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    public void openCam(int width, int height, int cameraId) {
        this.width = width;
        this.height = height;
        this.cameraId = cameraId;
        closeCam();
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            camera = null;
            if (frameCallBack != null) {
                frameCallBack.openFailed();
            }
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = null;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (best == null || Math.abs(size.width * size.height - width * height)
                        < Math.abs(best.width * best.height - width * height)) {
                    best = size;
                }
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
        }
        if (fps > 0) {
            parameters.setPreviewFrameRate(fps);
        }
        camera.setParameters(parameters);
        applyFlash();
        camera.setDisplayOrientation(rotation);
        final Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera frameCamera) {
                if (frameCallBack != null && camera != null) {
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    frameCallBack.onFrameBack(data, size.width, size.height, info);
                }
            }
        });
        try {
            if (surfaceTexture != null) {
                camera.setPreviewTexture(surfaceTexture);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
        dirtyFreshCount = 2;
    }

    public void closeCam() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Opens the other camera; answers its id. */
    public int switchCamera() {
        int next = (cameraId + 1) % Math.max(1, getCameraCount());
        if (camera != null) {
            openCam(width, height, next);
        } else {
            cameraId = next;
        }
        return cameraId;
    }

    public boolean setFlashMode(String mode) {
        flashMode = mode;
        return applyFlash();
    }

    private boolean applyFlash() {
        if (camera == null) {
            return true;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes == null || !modes.contains(flashMode)) {
            return false;
        }
        parameters.setFlashMode(flashMode);
        camera.setParameters(parameters);
        return true;
    }

    /** value: 0 (none) to 1 (the most the camera has). */
    public void setZoom(float value) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.isZoomSupported()) {
            parameters.setZoom(Math.round(parameters.getMaxZoom() * Math.max(0, Math.min(1, value))));
            camera.setParameters(parameters);
        }
    }

    public void manulFocus(int x, int y) {
        if (camera != null) {
            try {
                camera.autoFocus(null);
            } catch (RuntimeException e) {
                // not previewing
            }
        }
    }

    /** 0: focus once when asked; otherwise keep focusing for video. */
    public void setFocusMode(int focusMode) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        String mode = focusMode == 0 ? Camera.Parameters.FOCUS_MODE_AUTO : Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
        List<String> modes = parameters.getSupportedFocusModes();
        if (modes != null && modes.contains(mode)) {
            parameters.setFocusMode(mode);
            camera.setParameters(parameters);
        }
    }

    public void setExposureCompensation(int exposureCompensation) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        int value = Math.max(parameters.getMinExposureCompensation(),
                Math.min(parameters.getMaxExposureCompensation(), exposureCompensation));
        parameters.setExposureCompensation(value);
        camera.setParameters(parameters);
    }

    public void takePhoto() {
        if (camera != null) {
            camera.takePicture(null, null, null);
        }
    }
}

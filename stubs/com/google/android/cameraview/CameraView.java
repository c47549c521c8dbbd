/* Stand-in for the app's in-house fork of Google's cameraview (not served). Replaces CameraView, the camera preview
 * view, with android.hardware.Camera drawing on a SurfaceView: start/stop open and close the camera of the chosen
 * facing (0 back, 1 front), takePicture hands the JPEG to the callbacks, and the recorder set on it gets the open
 * camera (and lets go of it when the camera closes). The beauty filter and stickers are drawn by the SenseTime
 * engine, which isn't here: they are kept as settings and not drawn. */
package com.google.android.cameraview;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.android.cameraview.record.base.BaseRecorderWrapper;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {

    /** Told when the camera opens and closes and when a picture is taken. */
    public abstract static class Callback {
        public void onCameraOpened(Camera camera, CameraParams params) {
        }

        public void onCameraClosed() {
        }

        public void onPictureTaken(byte[] jpegData, int facing) {
        }

        /** A picture as YUV (taken through the beauty filter). */
        public void onPictureTaken(ByteBuffer yuv, int width, int height) {
        }
    }

    private final SurfaceView surfaceView;
    private final List<Callback> callbacks = new ArrayList<>();
    private Camera camera;
    private int facing;
    private BaseRecorderWrapper recorder;
    private boolean beautyEnabled;
    private boolean stickerEnabled;
    private String sticker;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (camera != null) {
                    try {
                        camera.setPreviewDisplay(holder);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void setRecorder(BaseRecorderWrapper recorder) {
        this.recorder = recorder;
    }

    public void setFacing(int facing) {
        if (this.facing == facing) {
            return;
        }
        this.facing = facing;
        if (camera != null) {
            stop();
            start();
        }
    }

    public int getFacing() {
        return facing;
    }

    public boolean isCameraOpened() {
        return camera != null;
    }

    public void start() {
        if (camera != null) {
            return;
        }
        int wanted = facing == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = -1;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                id = i;
                break;
            }
        }
        if (id < 0) {
            return;
        }
        camera = Camera.open(id);
        camera.setDisplayOrientation(info.orientation);
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
        CameraParams params = new CameraParams();
        params.facing = wanted;
        if (recorder != null) {
            recorder.setCamera(camera, params);
        }
        for (Callback callback : callbacks) {
            callback.onCameraOpened(camera, params);
        }
    }

    public void stop() {
        if (camera == null) {
            return;
        }
        camera.stopPreview();
        camera.release();
        camera = null;
        if (recorder != null) {
            recorder.release();
        }
        for (Callback callback : callbacks) {
            callback.onCameraClosed();
        }
    }

    /** Closes the camera for good (the recorder lets go of it). */
    public void release() {
        stop();
    }

    public void takePicture() {
        if (camera == null) {
            return;
        }
        final int pictureFacing = facing;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera taken) {
                if (camera != null) {
                    camera.startPreview();
                }
                for (Callback callback : callbacks) {
                    callback.onPictureTaken(data, pictureFacing);
                }
            }
        });
    }

    public void setBeautyEnabled(boolean enabled) {
        beautyEnabled = enabled;
    }

    public boolean isBeautyEnabled() {
        return beautyEnabled;
    }

    public void setStickerEnabled(boolean enabled) {
        stickerEnabled = enabled;
    }

    /** The sticker pack (a file) drawn over the preview; null: none. */
    public void setSticker(String sticker) {
        this.sticker = sticker;
    }

    public String getSticker() {
        return sticker;
    }
}

/* Stand-in for the TuSDK image SDK (not served: its camera renders through a native GL filter engine). Replaces
 * TuSdkStillCameraAdapter with a still camera over android.hardware.Camera: the preview is drawn on a
 * SelesSurfaceView in the holder, captureImage hands back the JPEG as a bitmap turned upright (and mirrored for the
 * front camera). Live filters (switchFilter) and face detection need the TuSDK engine and are not applied. */
package org.lasque.tusdk.core.utils.hardware;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.seles.output.SelesSurfaceView;
import org.lasque.tusdk.geev2.impl.components.camera.TuFocusTouchView;

import java.io.IOException;
import java.util.List;

public class TuSdkStillCameraAdapter implements TuSdkStillCameraInterface {

    public enum CameraState {
        StateUnknow, StateStarting, StateStarted, StateCapturing, StateCaptured
    }

    private final Context context;
    private final ViewGroup holder;
    private final SelesSurfaceView surfaceView;
    private CameraConfigs.CameraFacing facing;
    private CameraConfigs.CameraFlash flash = CameraConfigs.CameraFlash.Off;
    private TuSdkStillCameraListener listener;
    private Camera camera;
    private int cameraId = -1;
    private int previewMaxSize;
    private View focusTouchView;

    public TuSdkStillCameraAdapter(Context context, CameraConfigs.CameraFacing facing, ViewGroup holder) {
        this.context = context;
        this.facing = facing == null ? CameraConfigs.CameraFacing.Back : facing;
        this.holder = holder;
        surfaceView = new SelesSurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                if (camera != null) {
                    try {
                        camera.setPreviewDisplay(surfaceHolder);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            }
        });
        holder.addView(surfaceView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public TuSdkStillCameraAdapter adapter() {
        return this;
    }

    /** Puts the tap-to-focus layer (a layout whose root is a TuFocusTouchView) over the preview. */
    public void setFocusTouchView(int layoutId) {
        if (focusTouchView != null) {
            holder.removeView(focusTouchView);
        }
        focusTouchView = LayoutInflater.from(context).inflate(layoutId, holder, false);
        holder.addView(focusTouchView);
        if (focusTouchView instanceof TuFocusTouchView) {
            ((TuFocusTouchView) focusTouchView).setFocusAction(new Runnable() {
                @Override
                public void run() {
                    if (camera != null) {
                        try {
                            camera.autoFocus(null);
                        } catch (RuntimeException e) {
                            // the camera can't focus now (not previewing)
                        }
                    }
                }
            });
        }
    }

    @Override
    public void setCameraListener(TuSdkStillCameraListener listener) {
        this.listener = listener;
    }

    @Override
    public void setPreviewMaxSize(int maxSize) {
        previewMaxSize = maxSize;
    }

    @Override
    public void setEnableFaceDetection(boolean enable) {
    }

    @Override
    public void switchFilter(String filterCode) {
    }

    @Override
    public void setFlashMode(CameraConfigs.CameraFlash flash) {
        this.flash = flash;
        applyFlash();
    }

    private void applyFlash() {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        String mode;
        switch (flash) {
            case On:
                mode = Camera.Parameters.FLASH_MODE_ON;
                break;
            case Auto:
                mode = Camera.Parameters.FLASH_MODE_AUTO;
                break;
            case Torch:
                mode = Camera.Parameters.FLASH_MODE_TORCH;
                break;
            default:
                mode = Camera.Parameters.FLASH_MODE_OFF;
                break;
        }
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    private void notifyState(CameraState state) {
        if (listener != null) {
            listener.onStillCameraStateChanged(this, state);
        }
    }

    @Override
    public void startCameraCapture() {
        if (camera != null) {
            return;
        }
        notifyState(CameraState.StateStarting);
        int wanted = facing == CameraConfigs.CameraFacing.Front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        cameraId = -1;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                cameraId = i;
                break;
            }
        }
        if (cameraId < 0) {
            throw new IllegalStateException("No " + facing + " camera");
        }
        camera = Camera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = null;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                boolean fits = previewMaxSize <= 0 || Math.max(size.width, size.height) <= previewMaxSize;
                if (fits && (best == null || size.width * size.height > best.width * best.height)) {
                    best = size;
                }
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
            camera.setParameters(parameters);
        }
        applyFlash();
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
        notifyState(CameraState.StateStarted);
    }

    @Override
    public void resumeCameraCapture() {
        if (camera == null) {
            startCameraCapture();
        } else {
            camera.startPreview();
            notifyState(CameraState.StateStarted);
        }
    }

    @Override
    public void stopCameraCapture() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
            notifyState(CameraState.StateUnknow);
        }
    }

    @Override
    public void rotateCamera() {
        boolean running = camera != null;
        stopCameraCapture();
        facing = facing == CameraConfigs.CameraFacing.Back ? CameraConfigs.CameraFacing.Front : CameraConfigs.CameraFacing.Back;
        if (running) {
            startCameraCapture();
        }
    }

    @Override
    public void captureImage() {
        if (camera == null) {
            return;
        }
        notifyState(CameraState.StateCapturing);
        final int id = cameraId;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera taken) {
                TuSdkResult result = new TuSdkResult();
                if (data != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bitmap != null) {
                        Camera.CameraInfo info = new Camera.CameraInfo();
                        Camera.getCameraInfo(id, info);
                        Matrix matrix = new Matrix();
                        matrix.postRotate(info.orientation);
                        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            matrix.postScale(-1, 1);
                        }
                        result.image = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    }
                }
                notifyState(CameraState.StateCaptured);
                if (listener != null) {
                    listener.onStillCameraTakedPicture(TuSdkStillCameraAdapter.this, result);
                }
            }
        });
    }

    @Override
    public void destroy() {
        stopCameraCapture();
        holder.removeView(surfaceView);
        if (focusTouchView != null) {
            holder.removeView(focusTouchView);
        }
    }
}

/*
 * Implements QUIRecorder by joining three parts: QUCamera for preview, QURender for effects drawn
 * on the camera's native handle, and QUMediaRecorder for recording segments. When the camera's
 * native side is ready, a listener hands that handle to the renderer and recorder and copies the
 * camera's output size into the recorder. Pasters are tracked in effectBases; setFaces keeps
 * effectsFaces at one paster per tracked face, built from the first paster in effectBases. Pasters
 * and recording are both gated by license checks.
 */
package com.duanqu.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.opengl.GLSurfaceView;

import com.duanqu.common.license.LicenseImpl;
import com.duanqu.common.logger.Logger;
import com.duanqu.recorder.supply.QUIClipManager;
import com.duanqu.recorder.supply.QUIRecorder;
import com.duanqu.recorder.supply.RecordCallback;
import com.duanqu.struct.effect.EffectBase;
import com.duanqu.struct.effect.EffectImage;
import com.duanqu.struct.effect.EffectPaster;
import com.duanqu.struct.recorder.CameraParam;
import com.duanqu.struct.recorder.CameraType;
import com.duanqu.struct.recorder.FlashType;
import com.duanqu.struct.recorder.MediaInfo;
import com.qu.preview.QURender;
import com.qu.preview.callback.OnFrameCallBack;
import com.qu.preview.callback.OnNativeReady;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 录制类
 *
 */

class QURecorder implements QUIRecorder {

    private static final String version = "3.0.3";
    /**
     * Created per recorder instance; its native handle only becomes available after startPreview
     * builds the view and the ready callback fires.
     */
    private QUCamera quCamera = new QUCamera();
    private QUMediaRecorder quMediaRecorder;
    private QURender quRender = new QURender();

    private CopyOnWriteArrayList<EffectBase> effectBases = new CopyOnWriteArrayList<>(); //贴纸列表
    /**
     * Filled and trimmed only by setFaces; each entry is the first paster or a copy made from its
     * path.
     */
    private CopyOnWriteArrayList<EffectBase> effectsFaces = new CopyOnWriteArrayList<>(); //人脸列表

    LicenseImpl license;

    static{
        // Loads the native library once, when the class is first used and before any instance is
        // built.
        System.loadLibrary("QuThunder");
    }

    public QURecorder(Context context) {
        quMediaRecorder = new QUMediaRecorder(context.getApplicationContext());

        // Registered before any preview starts, so QUCamera holds it and passes it to the CamView
        // in startPreview.
        quCamera.setOnNativeReadyListener(new OnNativeReady() {
            @Override
            public void onNativeReady() {
                quRender.setHandle(quCamera.getNativeHandle());
                quMediaRecorder.source(quCamera.getNativeHandle());
                // The recording size comes from the camera view's output size, not from the
                // MediaInfo.
                quMediaRecorder.setOutputWidth(quCamera.getOutputWidth());
                quMediaRecorder.setOutputHeight(quCamera.getOutputHeight());
            }
        });
        license = LicenseImpl.getInstance(context.getApplicationContext());
        license.checkLicense(context.getApplicationContext());
    }

    @Override
    public void setMediaInfo(MediaInfo mediaInfo) {
        quCamera.setPreviewSize(mediaInfo.getVideoWidth(), mediaInfo.getVideoHeight());
        // The frame rate is always set to 25 here, whatever the MediaInfo holds.
        quCamera.setFps(25);
    }

    @Override
    public QUIClipManager getClipManager() {
        return quMediaRecorder.getClipManager();
    }

    @Override
    public void setOutputPath(String outputFile) {
        quMediaRecorder.setOutputPath(outputFile);
    }

    @Override
    public void setCamera(CameraType cameraType) {
        quCamera.setCameraId(cameraType.getType());
    }

    @Override
    public void setDisplayView(GLSurfaceView displayView) {
        quCamera.setDisplayView(displayView);
    }

    @Override
    public void startPreview() {
        quCamera.startPreview();
    }

    @Override
    public void stopPreview() {
        quCamera.stopPreview();
    }

    @Override
    public void destroy() {
        quCamera.release();
        quMediaRecorder.release();
    }

    @Override
    public int addPaster(EffectBase effectBase) {
        int result = 0;
        // Without license function 1 the paster is not added and 100 is returned; otherwise the
        // renderer's result is returned.
        if(!license.checkLicenseFunction(1)){
            Logger.getDefaultLogger().e("ERROR_LICENSE_FAILED");
            result = 100;
        }else{
            // The paster is listed before the renderer is called, so it stays listed even when the
            // renderer reports a failure.
            effectBases.add(effectBase);
            result = quRender.addPaster(effectBase.getResId(), effectBase.getPath());
        }
        return result;
    }

    @Override
    public void deletePaster(EffectBase effectBase) {
        // Face pasters are all built from one paster in setFaces, so deleting any one of them
        // removes every face paster from the renderer and empties the list.
        if (effectsFaces.contains(effectBase)) {
            for (EffectBase effectBase1 : effectsFaces) {
                quRender.deletePaster(effectBase1.getResId());
            }
            effectsFaces.clear();
        } else {
            quRender.deletePaster(effectBase.getResId());
        }

        effectBases.remove(effectBase);
    }

    @Override
    public int addImage(EffectBase effectBase) {
        int result = -1;
        // Anything other than an EffectImage returns -1; a bitmap is used when present, otherwise
        // the image path.
        if (effectBase instanceof EffectImage) {
            EffectImage effectImage = (EffectImage) effectBase;
            Bitmap bitmap = effectImage.getBitmap();
            if (bitmap != null) {
                result = quRender.addImageView(bitmap, effectImage.getResId());
            } else {
                result = quRender.addImageView(effectImage.getPath(), effectImage.getResId());
            }

        }
        return result;
    }

    @Override
    public void deleteImage(EffectBase effectImage) {
        quRender.deleteImage(effectImage.getResId());
    }

    @Override
    public int setFilter(EffectBase effectBase) {
        return quRender.switchEff(effectBase.getPath());
    }

    @Override
    public int getCameraCount() {
        return quCamera.getCameraCount();
    }

    @Override
    public void setCameraParam(CameraParam cameraParam) {
        quCamera.setCameraParam(cameraParam);
    }

    @Override
    public int switchCamera() {
        return quCamera.switchCamera();
    }

    @Override
    public FlashType switchLight() {
        return quCamera.switchLight();
    }

    @Override
    public boolean setLight(FlashType flashType) {
        return quCamera.setFlashMode(flashType);
    }

    @Override
    public void setZoom(float value) {
        quCamera.setZoom(value);
    }

    @Override
    public void setFocus(Point point) {
        quCamera.setFocus(point);
    }

    @Override
    public int getBeautyLevel() {
        return quRender.getBeautyLevel();
    }

    @Override
    public void setBeautyLevel(int level) {
        quRender.setBeautyLevel(level);
    }

    @Override
    public void startRecording() {
        if (quMediaRecorder != null) {
            quMediaRecorder.start();
        }
    }

    @Override
    public void stopRecording() {
        if (quMediaRecorder != null) {
            quMediaRecorder.stop();
        }
    }

    @Override
    public void finishRecording() {
        quMediaRecorder.finish();
    }

    @Override
    public void setEffectView(float centerXRatio, float centerYRatio, float widthRatio, float heightRatio, EffectBase effectBase) {
        // The ratios go to the renderer as given, size first and then position, keyed by the
        // effect's resource id.
        quRender.setViewSize(widthRatio, heightRatio, effectBase.getResId());
        quRender.setViewPosition(centerXRatio, centerYRatio, effectBase.getResId());
    }

    @Override
    public void setBeautyStatus(boolean beauty) {
        quRender.setBeautyStatus(beauty);
    }

    @Override
    public void setRecordCallBack(RecordCallback recordCallback) {
        quMediaRecorder.setRecordCallback(recordCallback);
    }

    @Override
    public void setOnFrameCallback(OnFrameCallBack callback) {
        quCamera.setOnFrameCallback(callback);
    }

    @Override
    public int setFaces(float[][] faceDate) {
        // Returns -1 when no face data is given or no paster has been added; the first added
        // paster is the template for all face pasters.
        if (faceDate == null || effectsFaces == null || effectBases.size() == 0) {
            return -1;
        }
        EffectBase effectBase = effectBases.get(0);
        int oldCount = effectsFaces.size(); //先前的人脸个数
        // An empty face array becomes one row of six zeros, so one face paster stays and receives
        // zero data instead of all being removed.
        if(faceDate.length == 0) {
            faceDate = new float[1][6];
        }
        if (effectsFaces.size() >= faceDate.length) {
            // Removes from the end until the count matches; with 3 old pasters and 1 face it
            // removes two and keeps the first.
            for (int i = faceDate.length; i < oldCount; i++) {
                EffectBase face = effectsFaces.remove(effectsFaces.size() - 1);
                quRender.deletePaster(face.getResId());
            }
            for (int i = 0; i < faceDate.length; i++) {
                quRender.setFace(faceDate[i], effectsFaces.get(i).getResId());
            }
        } else {
            // With no face pasters and 2 faces, the first pass reuses the template itself and the
            // second makes a new EffectPaster from its path; both are added to the renderer.
            int s = faceDate.length - effectsFaces.size();
            for (int j = 0; j < s; j++) {
                // Growth needs the template to be an EffectPaster; otherwise no face paster is
                // added.
                if (effectBase instanceof EffectPaster) {
                    EffectPaster effectPaster;
                    if (j == 0 && effectsFaces.size() == 0) {
                        effectPaster = (EffectPaster) effectBase;
                    } else {
                        effectPaster = new EffectPaster(effectBase.getPath());
                    }
                    effectsFaces.add(effectPaster);
                    quRender.addPaster(effectPaster.getResId(), effectPaster.getPath());
                }
            }
            // Face rows and face pasters are matched by index.
            for (int i = 0; i < faceDate.length; i++) {
                quRender.setFace(faceDate[i], effectsFaces.get(i).getResId());
            }
        }
        return 0;
    }

    @Override
    public void setRotation(int rotation) {
        quMediaRecorder.setRotation(rotation);

    }

    @Override
    public String version() {
        return version;
    }
}

/* Stand-in for the Qupai recorder SDK's recorder interface (the SDK is not served; this one sits beside the SDK
 * sources of the first commit because it names their clip manager and callbacks): what QURecorder does. */
package com.duanqu.recorder.supply;

import android.graphics.Point;
import android.opengl.GLSurfaceView;

import com.duanqu.struct.effect.EffectBase;
import com.duanqu.struct.recorder.CameraParam;
import com.duanqu.struct.recorder.CameraType;
import com.duanqu.struct.recorder.FlashType;
import com.duanqu.struct.recorder.MediaInfo;
import com.qu.preview.callback.OnFrameCallBack;

public interface QUIRecorder {
    void setMediaInfo(MediaInfo mediaInfo);

    QUIClipManager getClipManager();

    void setOutputPath(String outputFile);

    void setCamera(CameraType cameraType);

    void setDisplayView(GLSurfaceView displayView);

    void startPreview();

    void stopPreview();

    void destroy();

    int addPaster(EffectBase effectBase);

    void deletePaster(EffectBase effectBase);

    int addImage(EffectBase effectBase);

    void deleteImage(EffectBase effectImage);

    int setFilter(EffectBase effectBase);

    int getCameraCount();

    void setCameraParam(CameraParam cameraParam);

    int switchCamera();

    FlashType switchLight();

    boolean setLight(FlashType flashType);

    void setZoom(float value);

    void setFocus(Point point);

    int getBeautyLevel();

    void setBeautyLevel(int level);

    void startRecording();

    void stopRecording();

    void finishRecording();

    void setEffectView(float centerXRatio, float centerYRatio, float widthRatio, float heightRatio, EffectBase effectBase);

    void setBeautyStatus(boolean beauty);

    void setRecordCallBack(RecordCallback recordCallback);

    void setOnFrameCallback(OnFrameCallBack callback);

    int setFaces(float[][] faceDate);

    void setRotation(int rotation);

    String version();
}

/* Stand-in for the SenseTime STMobile SDK (not served). Replaces com.sensetime.stmobile.display.ImageDisplay,
 * the GL renderer that shows a photo with the native beauty engine applied. There is no engine: the photo is
 * kept as it is, the parameters are only held, and takePicture hands back a copy of the photo. */
package com.sensetime.stmobile.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import com.sensetime.stmobile.STBeautyParamsType;

public class ImageDisplay {
    private Bitmap image;
    private float[] beautyParams = STBeautyParamsType.DEFAULT_BEAUTY_PARAMS.clone();

    public interface OnPictureTakenListener {
        void onPictureTaken(Bitmap bitmap);
    }

    public ImageDisplay(Context context, GLSurfaceView surfaceView) {
    }

    public void enableBeautify(boolean enable) {
    }

    public void setShowOriginal(boolean showOriginal) {
    }

    public void setBeautyParams(float[] params) {
        beautyParams = params.clone();
    }

    public void setBeautyParam(int index, float value) {
        beautyParams[index] = value;
    }

    public float[] getBeautyParams() {
        return beautyParams.clone();
    }

    public void setTmpBuffer(byte[] bgrImage) {
    }

    public void setImageBitmap(Bitmap bitmap) {
        image = bitmap;
    }

    public void takePicture(OnPictureTakenListener listener) {
        Bitmap copy = image == null || image.isRecycled() ? null : image.copy(Bitmap.Config.ARGB_8888, false);
        listener.onPictureTaken(copy);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}

/*
 * Declares static native calls for a preview renderer addressed by the long handle that init
 * returns from the video size and SDK level. CamView drives the lifecycle through onCreate,
 * onChange, setPrvWindow and draw on the GL thread. QURender adds, transforms and deletes overlay
 * views by integer viewID, switches effects and sets beauty.
 */
package com.qu.preview;

import android.graphics.Bitmap;

public class NativePreview {
    public static native long init(int videow, int videoh, int version);

    public static native void onChange(long handle, int ww, int wh);

    public static native void onCreate(long handle);

    public static native void draw(long handle, int isAGif, long stampNs);

    public static native void setPrvWindow(long handle, float ax, float ay, float[] matrix);

    public static native void release(long handle);

    public static native int addImgView(long handle, int viewID,  String path);

    public static native int addGifView(long handle, int viewID,  String path);

    public static native int addImgViewWithBm(long handle, int viewID, Bitmap bmp);

    public static native void setFace(long handle, int viewID, float[] facePts);

    public static native void deleteView(long handle, int viewID);

    public static native int switchEff(long handle, String path);

    public static native void setViewFlip(long handle,int viewID);

    public static native void setViewPosition(long handle,int viewID,float tx,float ty);

    public static native void setViewRotation(long handle,int viewID,float degrees);

    public static native void setViewSize(long handle,int viewID,float ax,float ay);

    /**
     * QURender passes level 0 to turn beauty off.
     */
    public static native void toggleBeauty(long handle, int level);
}

/*
 * Declares static native calls for a recorder addressed by a long handle: init creates the handle,
 * and every other call, from setCallBack and source through start, stop and audio_data, takes it
 * until release.
 */
package com.qu.mp4saver;

public class NativeRecorder {
    public static native long init();

    public static native void release(long handle);

    public static native void setCallBack(long handle, Object jniCallBack);

    public interface CallBack {
        void onComplete();

        void onError(int errCode);
    }

    public static native void source(long handle, long source);

    public static native void set_param(long handle, int key, int value);

    public static native int start(long handle, int frame_throttle, int fps, String path);

    public static native void stop(long handle);

    public static native void audio_data(long handle, long timeNs, int len, byte[] data);
}

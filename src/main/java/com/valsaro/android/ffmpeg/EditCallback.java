package com.valsaro.android.ffmpeg;

/**
 * Abstracts a callback to be invoked with the results of an editing operation.
 */
public interface EditCallback {
    /**
     * onStart comes before the work; exactly one of onSuccess or onError then ends it.
     */
    void onStart();
    void onError(int errorCode);
    void onSuccess(String videoPath);
    void onProgress(int percent);
}

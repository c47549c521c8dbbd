package com.valsaro.android.net.progress;

public interface ProgressListener {
    /**
     * Bytes written so far and the total length of the body (-1 when unknown).
     */
    void onProgress(long current, long total);
}

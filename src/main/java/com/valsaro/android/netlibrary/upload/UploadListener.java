package com.valsaro.android.netlibrary.upload;

public interface UploadListener {
    /**
     * Bytes written so far and the total length of the upload.
     */
    void onProgress(long written, long total);
}

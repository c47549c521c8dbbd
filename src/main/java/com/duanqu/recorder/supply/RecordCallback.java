/*
 * Reports a recording's completion, an error code, or the finished video path.
 */
package com.duanqu.recorder.supply;

public interface RecordCallback {
    public void onComplete();
    public void onError(int errCode);
    public void onFinish(String videoPath);
}

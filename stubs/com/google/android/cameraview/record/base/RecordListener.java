/* Stand-in for the app's in-house fork of Google's cameraview (not served): told how a recording goes. */
package com.google.android.cameraview.record.base;

public interface RecordListener {
    void onStartRequested();

    void onRecordStarted();

    void onStopRequested();

    /** A part was recorded. */
    void onRecordStopped();

    /** The parts were joined into outputPath. */
    void onRecordFinished(String outputPath);

    void onError(int what);
}

package com.valsaro.android.audio.listener;

/** Told the play progress AudioService reports. */
public interface ProgressListener {
    void onPlayEvent(int progress);
}

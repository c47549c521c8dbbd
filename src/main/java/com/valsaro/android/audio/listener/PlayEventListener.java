package com.valsaro.android.audio.listener;

/** Told each play state AudioService dispatches. */
public interface PlayEventListener {
    void onPositionChanged(int state);
}

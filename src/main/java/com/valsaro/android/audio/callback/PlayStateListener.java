package com.valsaro.android.audio.callback;

/** Told when the audio player's play state changes. */
public interface PlayStateListener {
    void onPlayStateChanged(int state);
}

/*
 * Operations a host uses to set both volumes and the background music, pull a frame image, and
 * start the final compose.
 */
package com.valsaro.android.videosdk.edit.video.api;

import com.valsaro.android.videosdk.edit.video.model.EffectModel;

public interface VideoEditor {

    void setVideoVolume(int volume);

    void setMusicVolume(int volume);

    void setMusic(EffectModel effect);

    void extractClip(String cachePath, long startTime, ClipCallback callback);

    void composeVideo(ComposeCallback composeCallback);

}

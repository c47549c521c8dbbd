/*
 * Carries a chosen music to MusicChooseFragment's EventBus subscriber, which reselects it.
 */
package com.valsaro.android.cameraview.music.event;

import com.valsaro.android.videosdk.edit.video.model.ShortVideoMusic;

public class MusicSelectedEvent {
    public ShortVideoMusic music;

    public MusicSelectedEvent(ShortVideoMusic music) {
        this.music = music;
    }
}

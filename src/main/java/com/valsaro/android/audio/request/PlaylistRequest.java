package com.valsaro.android.audio.request;

import com.valsaro.android.audio.model.Playlist;
import com.valsaro.android.loader.PageRequest;

/** An album (a channel, or a scene when sceneId is set) with a page of its programs. */
public class PlaylistRequest extends PageRequest<Playlist> {

    public PlaylistRequest(int channelId, int sceneId) {
        setMethod("yuerbao.audio.program.list");
        addParam("channel_id", channelId);
        addParam("scene_id", sceneId);
    }
}

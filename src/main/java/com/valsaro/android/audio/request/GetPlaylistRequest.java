package com.valsaro.android.audio.request;

import com.valsaro.android.audio.model.Playlist;
import com.valsaro.android.loader.PageRequest;

/** An album with a page of its programs, by album (channel) id. */
public class GetPlaylistRequest extends PageRequest<Playlist> {

    public GetPlaylistRequest() {
        setMethod("yuerbao.audio.program.list");
    }

    public GetPlaylistRequest setAlbumId(int albumId) {
        addParam("channel_id", albumId);
        return this;
    }
}

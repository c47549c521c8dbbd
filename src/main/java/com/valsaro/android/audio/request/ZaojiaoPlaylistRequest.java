package com.valsaro.android.audio.request;

import com.valsaro.android.audio.model.Playlist;
import com.valsaro.android.loader.PageRequest;

/** The early-education (zaojiao) album with a page of its programs. */
public class ZaojiaoPlaylistRequest extends PageRequest<Playlist> {

    public ZaojiaoPlaylistRequest() {
        setMethod("yuerbao.audio.zaojiao.program.list");
    }
}

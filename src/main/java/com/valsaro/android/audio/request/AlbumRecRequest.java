package com.valsaro.android.audio.request;

import com.valsaro.android.audio.model.AlbumRecs;
import com.valsaro.android.loader.PageRequest;

/** The recommended album groups for a baby age (0: the server picks the age). */
public class AlbumRecRequest extends PageRequest<AlbumRecs> {

    public AlbumRecRequest(int age) {
        setMethod("yuerbao.audio.album.recommend.list");
        addParam("age", age);
    }
}

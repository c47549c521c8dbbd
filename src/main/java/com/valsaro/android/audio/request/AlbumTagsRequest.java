package com.valsaro.android.audio.request;

import com.valsaro.android.audio.model.AlbumTags;
import com.valsaro.android.net.BaseApiRequest;

/** The tabs (album categories) of the audio home. */
public class AlbumTagsRequest extends BaseApiRequest<AlbumTags> {

    public AlbumTagsRequest() {
        setMethod("yuerbao.audio.album.tag.list");
    }
}

package com.valsaro.android.audio.request;

import com.valsaro.android.audio.model.Albums;
import com.valsaro.android.net.BaseApiRequest;

/** The albums offered on the recent-play page while nothing has been played yet. */
public class RecentAlbumsRequest extends BaseApiRequest<Albums> {

    public RecentAlbumsRequest() {
        setMethod("yuerbao.audio.album.recent.list");
    }
}

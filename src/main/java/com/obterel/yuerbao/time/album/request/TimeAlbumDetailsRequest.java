/*
 * Paged album detail request for one bid over the gmt_start to gmt_end range, filtered by type;
 * all four values are always sent.
 */
package com.obterel.yuerbao.time.album.request;

import com.obterel.yuerbao.time.album.model.TimeAlbumDetailsResult;
import com.valsaro.android.loader.PageRequest;

public class TimeAlbumDetailsRequest extends PageRequest<TimeAlbumDetailsResult> {

    public TimeAlbumDetailsRequest(long gmt_start, long gmt_end, int type, long bid) {
        setMethod("yuerbao.time.album.detail.get");
        addParam("gmt_start", gmt_start);
        addParam("gmt_end", gmt_end);
        addParam("type", type);
        addParam("bid", bid);
    }
}

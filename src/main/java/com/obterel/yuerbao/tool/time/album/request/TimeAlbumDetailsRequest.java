/*
 * Builds the API call for time album details between two timestamps, sent as "gmt_start" and
 * "gmt_end", together with an integer "type" filter.
 */
package com.obterel.yuerbao.tool.time.album.request;

import com.obterel.yuerbao.tool.time.album.model.TimeAlbumDetailsResult;
import com.valsaro.android.frame.BaseApiRequest;

/**
 * 时光相册详情 api
 */

public class TimeAlbumDetailsRequest extends BaseApiRequest<TimeAlbumDetailsResult> {
    public TimeAlbumDetailsRequest(long time1, long time2, int type) {
        setApiMethod("yuerbao.time.album.detail.get");
        addParam("gmt_start", time1);
        addParam("gmt_end", time2);
        addParam("type", type);
    }
}

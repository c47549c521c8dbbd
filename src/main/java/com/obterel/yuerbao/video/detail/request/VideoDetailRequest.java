/*
 * Fetches one video's detail by id, sent as a query parameter with no request type set, and parses
 * it into ShortVideoDetailResult.
 */
package com.obterel.yuerbao.video.detail.request;

import com.obterel.yuerbao.video.detail.model.ShortVideoDetailResult;
import com.valsaro.android.net.BaseApiRequest;

public class VideoDetailRequest extends BaseApiRequest<ShortVideoDetailResult> {

    public VideoDetailRequest(long vid) {
        setMethod("yuerbao.show.video.detail.get");
        addQueryParam("video_id", vid);
    }
}

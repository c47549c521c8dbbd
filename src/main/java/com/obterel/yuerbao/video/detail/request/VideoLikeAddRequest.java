/*
 * Calls yuerbao.show.video.like.add with the video id through addParam and request type
 * 2147483646, expecting ApiError fields only.
 */
package com.obterel.yuerbao.video.detail.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.model.ApiError;

public class VideoLikeAddRequest extends BaseApiRequest<ApiError> {

    public VideoLikeAddRequest(long vid) {
        setRequestType(2147483646);
        setMethod("yuerbao.show.video.like.add");
        addParam("video_id", vid);
    }
}

/*
 * Counterpart of the like add request, calling yuerbao.show.video.like.delete with the video id
 * through addParam and request type 2147483646.
 */
package com.obterel.yuerbao.video.detail.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.model.ApiError;

public class VideoLikeDeleteRequest extends BaseApiRequest<ApiError> {

    public VideoLikeDeleteRequest(long vid) {
        setRequestType(2147483646);
        setMethod("yuerbao.show.video.like.delete");
        addParam("video_id", vid);
    }
}

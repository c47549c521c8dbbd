/*
 * Calls yuerbao.show.video.delete with the video id through addParam and request type 2147483646,
 * expecting only ApiError fields back.
 */
package com.obterel.yuerbao.video.detail.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.model.ApiError;

public class VideoDeleteRequest extends BaseApiRequest<ApiError> {

    public VideoDeleteRequest(long vid) {
        setRequestType(2147483646);
        setMethod("yuerbao.show.video.delete");
        addParam("video_id", vid);
    }
}

/*
 * Calls yuerbao.show.video.black.add with the video id through addParam and request type
 * 2147483646, expecting only ApiError fields in reply.
 */
package com.obterel.yuerbao.video.detail.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.model.ApiError;

public class VideoBlackAddRequest extends BaseApiRequest<ApiError> {

    public VideoBlackAddRequest(long vid) {
        setMethod("yuerbao.show.video.black.add");
        setRequestType(2147483646);
        addParam("video_id", vid);
    }
}

/*
 * Calls yuerbao.show.video.essence.add, sending the video id through addParam with request type
 * 2147483646; the reply carries only ApiError fields.
 */
package com.obterel.yuerbao.video.detail.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.model.ApiError;

public class VideoEssenceAddRequest extends BaseApiRequest<ApiError> {

    public VideoEssenceAddRequest(long vid) {
        setMethod("yuerbao.show.video.essence.add");
        setRequestType(2147483646);
        addParam("video_id", vid);
    }
}

/*
 * Calls yuerbao.show.video.sink.add with the video id through addParam and request type
 * 2147483646, expecting ApiError fields only.
 */
package com.obterel.yuerbao.video.detail.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.model.ApiError;

public class VideoSinkAddRequest extends BaseApiRequest<ApiError> {

    public VideoSinkAddRequest(long vid) {
        setMethod("yuerbao.show.video.sink.add");
        setRequestType(2147483646);
        addParam("video_id", vid);
    }
}

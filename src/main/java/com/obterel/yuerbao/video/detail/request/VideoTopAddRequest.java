/*
 * Calls yuerbao.show.video.top.add with the video id through addParam and request type 2147483646,
 * expecting ApiError fields only.
 */
package com.obterel.yuerbao.video.detail.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.model.ApiError;

public class VideoTopAddRequest extends BaseApiRequest<ApiError> {

    public VideoTopAddRequest(long vid) {
        setMethod("yuerbao.show.video.top.add");
        setRequestType(2147483646);
        addParam("video_id", vid);
    }
}

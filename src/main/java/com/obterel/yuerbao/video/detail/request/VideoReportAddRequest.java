/*
 * Calls yuerbao.show.video.report.add, sending only the video id through addParam with request
 * type 2147483646; the reply carries ApiError fields.
 */
package com.obterel.yuerbao.video.detail.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.model.ApiError;

public class VideoReportAddRequest extends BaseApiRequest<ApiError> {

    public VideoReportAddRequest(long vid) {
        setMethod("yuerbao.show.video.report.add");
        setRequestType(2147483646);
        addParam("video_id", vid);
    }
}

package com.obterel.yuerbao.video.activity.request;

import com.obterel.yuerbao.video.activity.model.ShortVideoActivityDetailResult;
import com.valsaro.android.net.BaseApiRequest;

/**
 * 短视频活动详情接口
 */
public class ShortVideoActivityDetailRequest extends BaseApiRequest<ShortVideoActivityDetailResult> {

    /**
     * activity_id goes in as a request parameter. api_v=1 is added separately as a query
     * parameter.
     */
    public ShortVideoActivityDetailRequest(long activityId) {
        addParam("activity_id", activityId);
        setMethod("yuerbao.show.activity.get");
        addQueryParam("api_v", 1);
    }
}

package com.obterel.yuerbao.video.activity.request;

import com.obterel.yuerbao.video.activity.model.ShortVideoActivityDetailResult;
import com.valsaro.android.net.ApiRequest;

/**
 * 短视频活动详情接口
 */
public class ShortVideoActivityDetailRequest extends ApiRequest<ShortVideoActivityDetailResult> {

    /**
     * activity_id goes in as a request parameter. api_v=1 is added separately through
     * addExtraParam.
     */
    public ShortVideoActivityDetailRequest(long activityId) {
        addParam("activity_id", activityId);
        setApiMethod("yuerbao.show.activity.get");
        addExtraParam("api_v", 1);
    }
}

/*
 * Builds a call without caller input for a moment's extra area, whose response is parsed as
 * AddMomentRewardResult; api_v is sent as an ordinary parameter.
 */
package com.obterel.yuerbao.time.home.request;

import com.obterel.yuerbao.time.post.model.AddMomentRewardResult;
import com.valsaro.android.net.BaseApiRequest;

/**
 * 获取动态额外区域的请求
 *
 */
public class MomentExtraAreaRequest extends BaseApiRequest<AddMomentRewardResult> {

    public MomentExtraAreaRequest() {
        setRequestType(Integer.MAX_VALUE);
        setMethod("yuerbao.time.moment.extra.area.get");
        addParam("api_v", 2);
    }
}

/*
 * Builds the moment detail call from a user id and a moment id, with img_type fixed at 1.
 */
package com.obterel.yuerbao.time.home.request;

import com.obterel.yuerbao.time.home.model.MomentDetail;
import com.valsaro.android.net.BaseApiRequest;

/**
 * 时光详情页的请求
 *
 */
public class MomentDetailRequest extends BaseApiRequest<MomentDetail> {

    public MomentDetailRequest(int userId, String momentId) {
        setMethod("yuerbao.time.moment.detail.get");
        addParam("user_id", userId);
        addParam("moment_id", momentId);
        addParam("img_type", 1);
        // Unlike the other parameters, api_v goes in the query string.
        addQueryParam("api_v", 3);
        setRequestType(2147483646);
    }
}

/*
 * Builds the time album home list call with twenty items per page and api_v 12 in the query
 * string; chaining setters add bid, gmt_record and feed type.
 */
package com.obterel.yuerbao.time.home.request;

import com.obterel.yuerbao.time.home.model.MomentListResult;
import com.valsaro.android.net.BaseApiRequest;

/**
 * 时间相册首页的请求
 *
 */
public class TimeHomeRequest extends BaseApiRequest<MomentListResult> {
    public TimeHomeRequest() {

        setMethod("yuerbao.time.home.get");
        addParam("limit", 20);
        addQueryParam("api_v", 12);
    }

    public TimeHomeRequest setBid(long bid) {
        addParam("bid", bid);
        return this;
    }

    public TimeHomeRequest setGmtRecord(long begin) {
        addParam("gmt_record", begin);
        return this;
    }

    /**
     * The filter argument is sent as feed_type.
     */
    public TimeHomeRequest setFeedType(int filter) {
        addParam("feed_type", filter);
        return this;
    }
}

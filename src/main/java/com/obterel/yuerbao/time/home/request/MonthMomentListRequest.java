/*
 * Builds the month view home call with a page size of 20. Before sending, callers add the bid, the
 * gmt_record start point, the feed type and the month string through chaining setters.
 */
package com.obterel.yuerbao.time.home.request;

import com.obterel.yuerbao.time.home.model.MomentListResult;
import com.valsaro.android.net.BaseApiRequest;

/**
 * 月视图首页的请求
 *
 */
public class MonthMomentListRequest extends BaseApiRequest<MomentListResult> {

    public MonthMomentListRequest() {
        setMethod("yuerbao.time.home.month.get");
        addParam("limit", 20);
    }

    public MonthMomentListRequest setBid(long bid) {
        addParam("bid", bid);
        return this;
    }

    /**
     * The argument named begin is sent unchanged as gmt_record.
     */
    public MonthMomentListRequest setGmtRecord(long begin) {
        addParam("gmt_record", begin);
        return this;
    }

    public MonthMomentListRequest setFeedType(int feedType) {
        addParam("feed_type", feedType);
        return this;
    }

    public MonthMomentListRequest setGmtMonth(String gmtMonth) {
        addParam("gmt_month", gmtMonth);
        return this;
    }
}

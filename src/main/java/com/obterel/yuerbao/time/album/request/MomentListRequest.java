/*
 * Builds the moment list call. The constructor sets only the method, and each setter adds one
 * parameter and returns this so calls can be chained, as in new
 * MomentListRequest().setBid(b).setFeedType(t).
 */
package com.obterel.yuerbao.time.album.request;

import com.obterel.yuerbao.time.home.model.MomentListResult;
import com.valsaro.android.net.BaseApiRequest;

public class MomentListRequest extends BaseApiRequest<MomentListResult> {

    public MomentListRequest() {
        setMethod("yuerbao.time.moment.list");
    }

    public MomentListRequest setBid(long bid) {
        addParam("bid", bid);
        return this;
    }

    public MomentListRequest setGmtRecord(long gmtRecord) {
        addParam("gmt_record", gmtRecord);
        return this;
    }

    public MomentListRequest setFeedType(int feedType) {
        addParam("feed_type", feedType);
        return this;
    }

    /**
     * The month is passed as a string, unlike the numeric gmt_record.
     */
    public MomentListRequest setGmtMonth(String gmtMonth) {
        addParam("gmt_month", gmtMonth);
        return this;
    }
}

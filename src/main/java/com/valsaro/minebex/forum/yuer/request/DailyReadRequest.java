/*
 * Builds the daily-read API call, which is parsed into DailyReadResult, with an optional date and
 * page query parameters.
 */
package com.valsaro.minebex.forum.yuer.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.minebex.forum.yuer.model.DailyReadResult;

public class DailyReadRequest extends BaseApiRequest<DailyReadResult> {
    public DailyReadRequest(long date) {
        setMethod("yuerbao.tool.daily.read.get");
        setRequestType(Integer.MAX_VALUE);
        // A date of zero or below sends no date parameter.
        if (date > 0)
            addParam("date", date);
        // Defaults to 20 items per page; setPage and setPageSize return this for chaining.
        setPageSize(20);
    }

    public DailyReadRequest setPage(int page) {
        this.addQueryParam("page", page);
        return this;
    }

    public DailyReadRequest setPageSize(int pageSize) {
        this.addQueryParam("page_size", pageSize);
        return this;
    }
}

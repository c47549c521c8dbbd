/*
 * Paged request for the month list of moments belonging to one bid, parsed into a
 * PrintMomentMonthListResult.
 */
package com.obterel.yuerbao.time.album.request;

import com.obterel.yuerbao.time.album.model.PrintMomentMonthListResult;
import com.valsaro.android.loader.PageRequest;

public class PrintMomentMonthListRequest extends PageRequest<PrintMomentMonthListResult> {

    public PrintMomentMonthListRequest(long bid) {
        setMethod("yuerbao.time.moment.month.list");
        addParam("bid", bid);
    }
}

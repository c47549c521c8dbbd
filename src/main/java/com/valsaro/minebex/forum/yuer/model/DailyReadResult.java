/*
 * Paged result of the daily-read request: PageModel's getList returns the parsed daily_reads
 * groups and stores an empty list when the field was absent, so paging code can iterate without a
 * null check.
 */
package com.valsaro.minebex.forum.yuer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.ArrayList;
import java.util.List;

public class DailyReadResult extends PageModel<DailyReadGroup> {

    @SerializedName("daily_reads")
    @Expose
    private List<DailyReadGroup> dailyReads;

    @Override
    public List<DailyReadGroup> getList() {
        if (dailyReads == null)
            dailyReads = new ArrayList<>(0);
        return dailyReads;
    }
}

/*
 * Gson model for one day of reads, holding the date, a baby_day label and the read items; getReads
 * creates and keeps an empty list when the field was absent.
 */
package com.valsaro.minebex.forum.yuer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DailyReadGroup {
    @SerializedName("date")
    @Expose
    public long date;


    @SerializedName("baby_day")
    @Expose
    public String babyDay;

    @SerializedName("reads")
    @Expose
    private List<ReadItem> reads;

    public List<ReadItem> getReads() {
        if (reads == null) {
            reads = new ArrayList<>(0);
        }
        return reads;
    }
}

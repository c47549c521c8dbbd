/*
 * Response of GrowthHistoryRequest, filled by Gson from the snake_case keys. It holds a list of
 * past measurement records under feed_sgtzs and one StandardRecord under standard_data. Heights
 * and weights arrive as preformatted strings, and each record has a flag saying whether each value
 * met the standard.
 */
package com.obterel.yuerbao.tool.growth.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.ArrayList;

/**
 * 称重获得的 历史记录数据
 *
 */
public class GrowthHistory extends ApiError {

    /**
     * Gives the standard text for one baby day and arrives once per response, not once per record.
     */
    public class StandardRecord {

        @SerializedName("baby_day")
        public String babyDay;

        /*
         * 身高记录 描述
         */
        @SerializedName("height_content")
        public String heightContent;

        /*
         * 体重记录描述
         */
        @SerializedName("weight_content")
        public String weightContent;
    }

    /**
     * One saved measurement, with its height and weight text, the two met-standard flags and two
     * long timestamps.
     */
    public class HistoryRecord {

        @SerializedName("baby_day")
        public String babyDay;

        /**
         * GrowthHistoryRequest sends a gmt_record value with each query, alongside its limit of
         * 20.
         */
        @SerializedName("gmt_record")
        public long gmtRecord;

        @SerializedName("gmt_modified")
        public long gmtModified;

        /*
         * 身高记录 描述
         */
        @SerializedName("height_str")
        public String heightStr;

        /*
         * 体重记录描述
         */
        @SerializedName("weight_str")
        public String weightStr;

        /*
         * 身高是否达标，true表示达标，否则就填false
         */
        @SerializedName("height_normal")
        public boolean heightNormal;

        /*
         * 体重是否达标，true表示达标，否则就填false
         */
        @SerializedName("weight_normal")
        public boolean weightNormal;

        @SerializedName("content")
        public String content;
    }

    /*
     * 宝宝每次称重的历史
     */
    @SerializedName("feed_sgtzs")
    public ArrayList<HistoryRecord> mBabyGrowthHistoryList;

    @SerializedName("standard_data")
    public StandardRecord mStandardData;
}

/*
 * Gson-mapped ask-doctor search hit with subject, summary, update time, target URL and a nested
 * topic name, reporting fixed analytics identifiers rather than one read from the payload.
 */
package com.obterel.yuerbao.tool.search.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.analyse.model.BaseAnalyseModel;

public class SearchItemAskDoctor extends BaseAnalyseModel {
    @SerializedName("subject")
    public String mSubject;
    @SerializedName("summary")
    public String mSummary;
    @SerializedName("update_at")
    public String mUpdateAt;
    @SerializedName("target_url")
    public String mTargetUrl;
    @SerializedName("topic")
    public Topic mTopic;

    @Override
    public String analyseIdName() {
        return "id";
    }

    @Override
    public String analyseId() {
        return "0";
    }

    @Override
    public String analyseRecomId() {
        return null;
    }

    public static class Topic {
        @SerializedName("name")
        public String name;
    }
}

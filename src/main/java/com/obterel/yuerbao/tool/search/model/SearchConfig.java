/*
 * Gson-mapped search settings: a keyword, its source, a list of hot keywords, a description and
 * tab labels, each bound to its JSON key by @SerializedName.
 */
package com.obterel.yuerbao.tool.search.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.analyse.model.BaseAnalyseModel;

import java.util.List;

public class SearchConfig extends BaseAnalyseModel {
    @SerializedName("keyword")
    public String mKeyword;

    @SerializedName("from_source")
    public String mFromSource;

    @SerializedName("hot_keywords")
    public List<String> mHotKeywords;

    @SerializedName("desc")
    public String mDesc;

    /** 分类标签 */
    @SerializedName("tabs")
    public String[] mTabs;
}

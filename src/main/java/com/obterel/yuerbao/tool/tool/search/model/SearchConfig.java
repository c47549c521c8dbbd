/*
 * Gson model for search settings: the preset keyword, hot keyword list, tab labels, source tag and
 * description, each read from the JSON key in its annotation.
 */
package com.obterel.yuerbao.tool.tool.search.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.BaseModel;

import java.util.List;

public class SearchConfig extends BaseModel {

    @SerializedName("keyword")
    public String mKeyword;
    @SerializedName("hot_keywords")
    public List<String> mHotKeywords;
    @SerializedName("tabs")
    public String[] mTabs;
    @SerializedName("from_source")
    public String mFromSource;
    @SerializedName("desc")
    public String mDesc;

}

/*
 * Gson-mapped "more" entry of a result group, holding a button title and a jump target.
 */
package com.obterel.yuerbao.tool.search.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.analyse.model.BaseAnalyseModel;

public class SearchGroupMore extends BaseAnalyseModel {

    /** 更多按钮标题 */
    @SerializedName("title")
    public String mTitle;

    /** 跳转地址 */
    @SerializedName("target")
    public String mTargetUrl;
}

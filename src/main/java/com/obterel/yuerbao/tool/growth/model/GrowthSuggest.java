/*
 * Suggestion text that GrowthSuggestRequest fetches by type, parsed by Gson on top of the ApiError
 * base. Here suggest_type is read as a String, while the request sends it as an int.
 */
package com.obterel.yuerbao.tool.growth.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class GrowthSuggest extends ApiError {
    @Expose
    @SerializedName("title")
    public String title;//标题

    @Expose
    @SerializedName("content")
    public String content;//内容

    @Expose
    @SerializedName("sub_title")
    public String sub_title;

    @Expose
    @SerializedName("suggest_type")
    public String suggest_type;
}

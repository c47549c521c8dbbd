/*
 * Gson-mapped ask-post search hit whose numeric post_id serves as its analytics id under the name
 * "id", with no recommendation id.
 */
package com.obterel.yuerbao.tool.search.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.analyse.model.BaseAnalyseModel;

public class SearchItemAskPost extends BaseAnalyseModel {
    @SerializedName("post_id")
    public int mPostId;
    @SerializedName("comment_count_int")
    public int mCommentCountInt;
    @SerializedName("subject")
    public String mSubject;
    @SerializedName("target_url")
    public String mTargetUrl;
    @SerializedName("update_at")
    public String mUpdateAt;

    @Override
    public String analyseIdName() {
        return "id";
    }

    @Override
    public String analyseId() {
        // Concatenating with "" turns the int into decimal text, e.g. mPostId 1024 gives "1024";
        // an absent post_id leaves 0 and gives "0".
        return "" + mPostId;
    }

    @Override
    public String analyseRecomId() {
        return null;
    }
}

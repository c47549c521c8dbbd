/*
 * Gson-mapped topic-post hit with a nested SearchItemAvatar author, text, image URL, and comment
 * count and creation time as strings; the int post_id, rendered as text, is its analytics id named
 * "id".
 */
package com.obterel.yuerbao.tool.search.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.analyse.model.BaseAnalyseModel;

/**
 * 搜索结果-话题帖子
 */
public class SearchItemPost extends BaseAnalyseModel {
    @SerializedName("user")
    public SearchItemAvatar mUser;
    @SerializedName("content")
    public String mContent;
    @SerializedName("subject")
    public String mSubject;
    /**
     * Kept as a String, unlike the int comment count in SearchItemAskPost.
     */
    @SerializedName("comment_count")
    public String mCommentCount;
    @SerializedName("create_at")
    public String mCreateAt;

    @SerializedName("post_id")
    public int mPostId;
    @SerializedName("img")
    public String mImg;

    @Override
    public String analyseIdName() {
        return "id";
    }

    @Override
    public String analyseId() {
        // Decimal text of post_id, e.g. 77 gives "77"; an absent key gives "0".
        return "" + mPostId;
    }

    @Override
    public String analyseRecomId() {
        return null;
    }
}

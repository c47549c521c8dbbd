/*
 * Gson-mapped wiki-comment hit with a nested SearchItemAvatar author, subject, content, creation
 * time, like count and target URL.
 */
package com.obterel.yuerbao.tool.search.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.analyse.model.BaseAnalyseModel;

/**
 * 搜索结果-知识库评论
 */
public class SearchItemWikiComment extends BaseAnalyseModel {
    /**
     * The JSON comment_id is stored here, so the analytics id below is the comment's id.
     */
    @SerializedName("comment_id")
    public int mWikiId;
    @SerializedName("user")
    public SearchItemAvatar mUser;
    @SerializedName("subject")
    public String mSubject;
    @SerializedName("content")
    public String mContent;
    @SerializedName("create_at")
    public String mCreateTime;
    @SerializedName("like_count")
    public String mLikeCount;
    @SerializedName("target_url")
    public String mTargetUrl;

    @Override
    public String analyseIdName() {
        return "id";
    }

    @Override
    public String analyseId() {
        // Decimal text of comment_id, e.g. 57 gives "57"; an absent key gives "0", with the name
        // "id" and no recommendation id.
        return "" + mWikiId;
    }

    @Override
    public String analyseRecomId() {
        return null;
    }
}

/*
 * Holds one knowledge entry and reports it to the analytics base class by its numeric wiki id.
 */
package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.analyse.model.BaseAnalyseModel;

public class ForumLabelKnowledgeItem extends BaseAnalyseModel {
    @SerializedName("subject")
    public String mSubject;
    @SerializedName("content")
    public String mContent;
    @SerializedName(value = "img")
    public String mImg;
    @SerializedName("comment_cnt_str")
    public String mCommentCountStr;
    @SerializedName("read_cnt_str")
    public String mReadCountStr;
    @SerializedName("wiki_id")
    public int mWikiId;

    @Override
    public String analyseId() {
        // Concatenation turns the int into text, so wiki_id 1473 gives "1473" and an absent
        // wiki_id gives "0".
        return mWikiId + "";
    }

    @Override
    public String analyseRecomId() {
        // Reports no recommend id, so callers get null rather than an empty string.
        return null;
    }

    @Override
    public String analyseIdName() {
        return "id";
    }
}

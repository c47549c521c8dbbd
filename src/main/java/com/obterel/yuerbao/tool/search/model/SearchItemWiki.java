/*
 * Gson-mapped knowledge-base hit with subject, image, content, target URL, audio flag, and comment
 * and read counts kept as strings; the int wiki_id, rendered as decimal text, is its analytics id
 * named "id", and no recommendation id is given.
 */
package com.obterel.yuerbao.tool.search.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.analyse.model.BaseAnalyseModel;

/**
 * 搜索结果-知识库
 */
public class SearchItemWiki extends BaseAnalyseModel {
    @SerializedName("wiki_id")
    public int mWikiId;
    @SerializedName("subject")
    public String mSubject;
    @SerializedName("img")
    public String mImgUrl;
    @SerializedName("comment_count")
    public String mCommentCount;
    @SerializedName("target_url")
    public String mTargetUrl;
    @SerializedName("is_audio")
    public boolean mIsAudio;
    @SerializedName("content")
    public String mContent;
    @SerializedName("read_count")
    public String mReadCount;

    @Override
    public String analyseIdName() {
        return "id";
    }

    @Override
    public String analyseId() {
        // E.g. wiki_id 42 gives "42"; an absent key leaves 0 and gives "0".
        return "" + mWikiId;
    }

    @Override
    public String analyseRecomId() {
        return null;
    }
}

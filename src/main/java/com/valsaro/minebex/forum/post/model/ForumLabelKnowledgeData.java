/*
 * Maps one page of knowledge entries with the stage and keyword they belong to; getList hands
 * mWikis to the paging code as parsed, null when wikis is absent.
 */
package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.List;

public class ForumLabelKnowledgeData extends PageModel<ForumLabelKnowledgeItem> {
    @SerializedName("stage")
    public String mStage;
    @SerializedName("keyword")
    public String mKeyword;
    @SerializedName("wikis")
    public List<ForumLabelKnowledgeItem> mWikis;

    @Override
    public List<ForumLabelKnowledgeItem> getList() {
        return mWikis;
    }
}

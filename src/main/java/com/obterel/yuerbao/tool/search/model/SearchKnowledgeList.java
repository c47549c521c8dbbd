/*
 * Gson page model for knowledge search results: the wikis array together with the echoed keyword
 * and stage.
 */
package com.obterel.yuerbao.tool.search.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;
import com.meituan.robust.ChangeQuickRedirect;

import java.util.List;

public class SearchKnowledgeList extends PageModel<SearchKnowledgeItem> {
    public static ChangeQuickRedirect changeQuickRedirect;
    @SerializedName("wikis")
    public List<SearchKnowledgeItem> mWikis;
    @SerializedName("keyword")
    public String mKeyword;
    @SerializedName("stage")
    public String mStage;

    /**
     * Returns mWikis without a null check, so PageModel gets null when wikis is absent from the
     * response.
     */
    @Override
    public List<SearchKnowledgeItem> getList() {
        return mWikis;
    }
}

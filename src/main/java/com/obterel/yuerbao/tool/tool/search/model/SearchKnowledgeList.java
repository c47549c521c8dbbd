/*
 * Page of knowledge hits from the "wikis" key, with stage and keyword; getList returns that field
 * as is, so PageModel code gets null when the key is missing.
 */
package com.obterel.yuerbao.tool.tool.search.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.frame.model.PageModel;
import com.meituan.robust.ChangeQuickRedirect;

import java.util.List;

public class SearchKnowledgeList extends PageModel<SearchKnowledgeItem> {

    public static ChangeQuickRedirect changeQuickRedirect;
    @SerializedName("wikis")
    public List<SearchKnowledgeItem> mWikis;
    @SerializedName("stage")
    public String mStage;
    @SerializedName("keyword")
    public String mKeyword;

    @Override
    public List<SearchKnowledgeItem> getList() {
        return mWikis;
    }

}

/*
 * Page of comment hits from the "wiki_comments" key, with stage and keyword; getList hands that
 * list to PageModel code unchanged, so it is null when the key is missing.
 */
package com.obterel.yuerbao.tool.tool.search.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.frame.model.PageModel;
import com.meituan.robust.ChangeQuickRedirect;

import java.util.List;

public class SearchExpList extends PageModel<SearchExpItem> {

    public static ChangeQuickRedirect changeQuickRedirect;
    @SerializedName("wiki_comments")
    public List<SearchExpItem> mWikiComments;
    @SerializedName("stage")
    public String mStage;
    @SerializedName("keyword")
    public String mKeyword;

    @Override
    public List<SearchExpItem> getList() {
        return mWikiComments;
    }
}

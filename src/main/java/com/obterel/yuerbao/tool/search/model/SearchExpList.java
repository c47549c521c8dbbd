/*
 * Gson page model for comment search results: the wiki_comments array plus the keyword and stage
 * echoed by the server.
 */
package com.obterel.yuerbao.tool.search.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;
import com.meituan.robust.ChangeQuickRedirect;

import java.util.List;

public class SearchExpList extends PageModel<SearchExpItem> {
    public static ChangeQuickRedirect changeQuickRedirect;
    @SerializedName("wiki_comments")
    public List<SearchExpItem> mWikiComments;
    @SerializedName("keyword")
    public String mKeyword;
    @SerializedName("stage")
    public String mStage;

    /**
     * Returns the parsed list unchanged, so PageModel gets null when the response lacks
     * wiki_comments.
     */
    @Override
    public List<SearchExpItem> getList() {
        return mWikiComments;
    }
}

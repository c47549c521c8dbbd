/*
 * Gson page model for post search results, exposing the posts array and the echoed keyword.
 */
package com.obterel.yuerbao.tool.search.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;
import com.meituan.robust.ChangeQuickRedirect;

import java.util.List;

public class SearchPostList extends PageModel<SearchPostItem> {
    public static ChangeQuickRedirect changeQuickRedirect;

    @SerializedName("posts")
    public List<SearchPostItem> mPosts;

    @SerializedName("keyword")
    public String mKeyword;

    /**
     * May return null when the response carries no posts array.
     */
    @Override
    public List<SearchPostItem> getList() {
        return mPosts;
    }
}

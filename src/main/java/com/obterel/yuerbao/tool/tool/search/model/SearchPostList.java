/*
 * Page of post hits from the "posts" key plus the keyword; getList returns that field directly, so
 * it is null when the key is missing.
 */
package com.obterel.yuerbao.tool.tool.search.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.frame.model.PageModel;
import com.meituan.robust.ChangeQuickRedirect;

import java.util.List;

public class SearchPostList extends PageModel<SearchPostItem> {

    public static ChangeQuickRedirect changeQuickRedirect;
    @SerializedName("posts")
    public List<SearchPostItem> mPosts;
    @SerializedName("keyword")
    public String mKeyword;

    @Override
    public List<SearchPostItem> getList() {
        return mPosts;
    }
}

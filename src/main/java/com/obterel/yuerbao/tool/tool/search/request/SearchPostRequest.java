/*
 * Builds a forum post search request whose reply is read as SearchPostList; its only parameter is
 * the keyword, added through a chained setter that returns the same instance.
 */
package com.obterel.yuerbao.tool.tool.search.request;

import com.obterel.yuerbao.tool.tool.search.model.SearchPostList;
import com.valsaro.android.frame.BaseApiRequest;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class SearchPostRequest extends BaseApiRequest<SearchPostList> {
    public static ChangeQuickRedirect quickRedirect;

    public SearchPostRequest() {
        setApiMethod("yuerbao.forum.post.search");
    }

    public SearchPostRequest setKeyword(String keyword) {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[]{keyword}, this, quickRedirect, false, 4235)) {
            return (SearchPostRequest) PatchProxy.accessDispatch(new Object[]{keyword}, this, quickRedirect, false, 4235);
        }
        // The keyword is added as given, with no empty check.
        addParam("keyword", keyword);
        return this;
    }
}

/*
 * Builds a user search request read as SearchUserResult, with its limit raised at construction and
 * the keyword added later through a setter that does not return the instance.
 */
package com.obterel.yuerbao.tool.tool.search.request;

import com.obterel.yuerbao.tool.tool.search.model.SearchUserResult;
import com.valsaro.android.frame.BaseApiRequest;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class SearchUserRequest extends BaseApiRequest<SearchUserResult> {
    public static ChangeQuickRedirect quickRedirect;

    public SearchUserRequest() {
        setApiMethod("yuerbao.user.search");
        // The limit is set to the largest int value before any keyword is added.
        setLimit(Integer.MAX_VALUE);
    }

    public void setKeyword(String keyword) {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[]{keyword}, this, quickRedirect, false, 4236)) {
            PatchProxy.accessDispatchVoid(new Object[]{keyword}, this, quickRedirect, false, 4236);
        } else {
            addParam("keyword", keyword);
        }
    }
}

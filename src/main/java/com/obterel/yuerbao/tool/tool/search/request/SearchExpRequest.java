/*
 * Builds a request for the wiki comment search method, whose reply is read as SearchExpList; a
 * caller creates it, then chains setKeyword and optionally setStage, each adding one parameter.
 */
package com.obterel.yuerbao.tool.tool.search.request;

import android.text.TextUtils;

import com.obterel.yuerbao.tool.tool.search.model.SearchExpList;
import com.valsaro.android.frame.BaseApiRequest;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class SearchExpRequest extends BaseApiRequest<SearchExpList> {
    public static ChangeQuickRedirect quickRedirect;

    public SearchExpRequest() {
        setApiMethod("yuerbao.tool.wiki.comment.search");
    }

    public SearchExpRequest setKeyword(String keyword) {
        // If the static redirect is installed and claims this call, it takes the arguments, and
        // its result is returned in place of the body below.
        if (quickRedirect != null && PatchProxy.isSupport(new Object[]{keyword}, this, quickRedirect, false, 4231)) {
            return (SearchExpRequest) PatchProxy.accessDispatch(new Object[]{keyword}, this, quickRedirect, false, 4231);
        }
        addParam("keyword", keyword);
        return this;
    }

    public SearchExpRequest setStage(String stage) {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[]{stage}, this, quickRedirect, false, 4232)) {
            return (SearchExpRequest) PatchProxy.accessDispatch(new Object[]{stage}, this, quickRedirect, false, 4232);
        }
        // A null or empty stage adds nothing, so no stage filter is sent.
        if (!TextUtils.isEmpty(stage)) {
            addParam("stage", stage);
        }
        return this;
    }
}

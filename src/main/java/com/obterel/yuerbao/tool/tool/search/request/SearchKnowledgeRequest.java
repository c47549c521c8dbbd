/*
 * Builds a request for the wiki search method, with replies read as SearchKnowledgeList;
 * setKeyword always adds a keyword and setStage adds one only when given.
 */
package com.obterel.yuerbao.tool.tool.search.request;

import android.text.TextUtils;

import com.obterel.yuerbao.tool.tool.search.model.SearchKnowledgeList;
import com.valsaro.android.frame.BaseApiRequest;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class SearchKnowledgeRequest extends BaseApiRequest<SearchKnowledgeList> {
    public static ChangeQuickRedirect quickRedirect;

    public SearchKnowledgeRequest() {
        setApiMethod("yuerbao.tool.wiki.search");
    }

    public SearchKnowledgeRequest setKeyword(String keyword) {
        // A non-null redirect that PatchProxy reports as supporting this call runs instead, and
        // its returned value becomes the result.
        if (quickRedirect != null && PatchProxy.isSupport(new Object[]{keyword}, this, quickRedirect, false, 4233)) {
            return (SearchKnowledgeRequest) PatchProxy.accessDispatch(new Object[]{keyword}, this, quickRedirect, false, 4233);
        }
        addParam("keyword", keyword);
        return this;
    }

    public SearchKnowledgeRequest setStage(String stage) {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[]{stage}, this, quickRedirect, false, 4234)) {
            return (SearchKnowledgeRequest) PatchProxy.accessDispatch(new Object[]{stage}, this, quickRedirect, false, 4234);
        }
        // TextUtils.isEmpty is true for null and for an empty string, so both skip the stage
        // parameter.
        if (!TextUtils.isEmpty(stage)) {
            addParam("stage", stage);
        }
        return this;
    }
}

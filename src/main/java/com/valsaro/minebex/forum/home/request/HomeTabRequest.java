/*
 * Builds a paged request for one home tab, sending api_v 2 and the tab name as query parameters.
 */
package com.valsaro.minebex.forum.home.request;

import com.valsaro.android.loader.PageRequest;
import com.valsaro.minebex.forum.post.model.ForumHomeReqResult;

public class HomeTabRequest extends PageRequest<ForumHomeReqResult> {
    public HomeTabRequest(String tab){
        setMethod("yuerbao.forum.hometab.get");
        setRequestType(Integer.MAX_VALUE);
        addQueryParam("api_v", 2);
        setTab(tab);
    }

    /**
     * The constructor calls this to add the first tab; it returns this so calls can be chained.
     */
    public HomeTabRequest setTab(String tab) {
        addQueryParam("tab", tab);
        return this;
    }
}

package com.valsaro.minebex.forum.post.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.minebex.forum.post.model.ForumHomeReqResult;

public class ForumHomeRequest extends BaseApiRequest<ForumHomeReqResult> {
    /**
     * Home page request at api_v 7, parameters in the url, with no paging params.
     */
    public ForumHomeRequest() {
        setApiMethod("yuerbao.forum.homepage.get");
        setRequestType(Integer.MAX_VALUE);
        addParam("api_v", 7);
    }
}

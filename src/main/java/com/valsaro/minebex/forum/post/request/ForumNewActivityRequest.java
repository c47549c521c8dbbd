package com.valsaro.minebex.forum.post.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.minebex.forum.post.model.ForumNewActivityData;

public class ForumNewActivityRequest extends BaseApiRequest<ForumNewActivityData> {
    /**
     * Sent at api_v 2, parameters in the url, with no paging params.
     */
    public ForumNewActivityRequest() {
        setApiMethod("yuerbao.forum.activity.homepage.get");
        setRequestType(Integer.MAX_VALUE);
        addParam("api_v", 2);
    }
}

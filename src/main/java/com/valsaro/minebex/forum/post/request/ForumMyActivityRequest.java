package com.valsaro.minebex.forum.post.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.minebex.forum.post.model.ForumMyActivityData;

public class ForumMyActivityRequest extends BaseApiRequest<ForumMyActivityData> {
    /**
     * Sent at api_v 2, parameters in the url, with no paging params.
     */
    public ForumMyActivityRequest() {
        setApiMethod("yuerbao.forum.activity.mine.get");
        setRequestType(Integer.MAX_VALUE);
        addParam("api_v", 2);
    }
}

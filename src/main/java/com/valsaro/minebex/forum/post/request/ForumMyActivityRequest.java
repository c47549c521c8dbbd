package com.valsaro.minebex.forum.post.request;

import com.valsaro.android.frame.BaseApiRequest;
import com.valsaro.minebex.forum.post.model.ForumMyActivityData;

public class ForumMyActivityRequest extends BaseApiRequest<ForumMyActivityData> {
    /**
     * Sent at api_v 2 and the largest int priority, with no paging params.
     */
    public ForumMyActivityRequest() {
        setApiMethod("yuerbao.forum.activity.mine.get");
        setPriority(Integer.MAX_VALUE);
        addParam("api_v", 2);
    }
}

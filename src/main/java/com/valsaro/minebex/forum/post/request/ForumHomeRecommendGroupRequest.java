package com.valsaro.minebex.forum.post.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.minebex.forum.post.model.ForumRecommendGroupData;

public class ForumHomeRecommendGroupRequest extends BaseApiRequest<ForumRecommendGroupData> {
    /**
     * Sends no params besides the method, in the url.
     */
    public ForumHomeRecommendGroupRequest() {
        setRequestType(Integer.MAX_VALUE);
        setApiMethod("yuerbao.forum.group.recommend.get");
    }
}

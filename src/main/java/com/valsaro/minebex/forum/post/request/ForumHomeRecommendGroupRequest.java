package com.valsaro.minebex.forum.post.request;

import com.valsaro.android.frame.BaseApiRequest;
import com.valsaro.minebex.forum.post.model.ForumRecommendGroupData;

public class ForumHomeRecommendGroupRequest extends BaseApiRequest<ForumRecommendGroupData> {
    /**
     * Sends no params besides the method, at the largest int priority.
     */
    public ForumHomeRecommendGroupRequest() {
        setPriority(Integer.MAX_VALUE);
        setApiMethod("yuerbao.forum.group.recommend.get");
    }
}

/*
 * Builds a one-shot request for the recommended follow list, parsed into
 * FollowRecommendListResult; the scene is fixed in the constructor, with no setters afterwards.
 */
package com.valsaro.minebex.forum.follow.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.minebex.forum.follow.model.FollowRecommendListResult;

/**
 * 推荐关注列表
 */
public class FollowRecommendListRequest extends BaseApiRequest<FollowRecommendListResult> {
    public FollowRecommendListRequest(int scene) {
        setApiMethod("yuerbao.forum.talent.recommend.get");
        setRequestType(Integer.MAX_VALUE);
        addParam("scene_id", scene);
    }
}

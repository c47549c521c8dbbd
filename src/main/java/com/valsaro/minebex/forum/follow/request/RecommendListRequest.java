/*
 * Non-paged request for recommended users, sending the scene id as "scene_id" and parsing the
 * reply into FollowRecommendListResult.
 */
package com.valsaro.minebex.forum.follow.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.minebex.forum.follow.model.FollowRecommendListResult;

public class RecommendListRequest extends BaseApiRequest<FollowRecommendListResult> {

    public RecommendListRequest(int sceneId) {
        setMethod("yuerbao.forum.talent.recommend.get");
        setRequestType(Integer.MAX_VALUE);
        addParam("scene_id", sceneId);
    }
}

/*
 * Builds a paged request for recommended groups, parsed into ForumRecommendGroupData, and adds no
 * parameters of its own.
 */
package com.valsaro.minebex.forum.post.request;

import com.valsaro.android.loader.PageRequest;
import com.valsaro.minebex.forum.post.model.ForumRecommendGroupData;

public class RecommendGroupRequest extends PageRequest<ForumRecommendGroupData> {

    public RecommendGroupRequest() {
        setRequestType(Integer.MAX_VALUE);
        setMethod("yuerbao.forum.group.recommend.get");
    }
}

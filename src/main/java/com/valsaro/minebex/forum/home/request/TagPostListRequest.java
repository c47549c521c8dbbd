/*
 * Builds a paged request for the posts under one question tag, sending api_v 2, tag_id and
 * origin_type as query parameters. Both setters return this so they can be chained.
 */
package com.valsaro.minebex.forum.home.request;

import com.valsaro.android.loader.PageRequest;
import com.valsaro.minebex.forum.post.model.ForumHomeReqResult;

public class TagPostListRequest extends PageRequest<ForumHomeReqResult> {
    public TagPostListRequest(String tagId, int originType){
        setMethod("yuerbao.forum.question.tag.post.list");
        setRequestType(Integer.MAX_VALUE);
        addQueryParam("api_v", 2);
        setTagId(tagId);
        setOriginType(originType);
    }

    public TagPostListRequest setTagId(String tagId) {
        addQueryParam("tag_id", tagId);
        return this;
    }

    public TagPostListRequest setOriginType(int originType) {
        addQueryParam("origin_type", originType);
        return this;
    }
}

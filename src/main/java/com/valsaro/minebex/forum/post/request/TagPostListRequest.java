/*
 * Builds a paged request for the posts under one question tag with api_v 2. The constructor passes
 * tagId and originType through the same chained setters that callers can use, and both go out as
 * query parameters.
 */
package com.valsaro.minebex.forum.post.request;

import com.valsaro.android.loader.PageRequest;
import com.valsaro.minebex.forum.post.model.ForumPostListData;

public class TagPostListRequest extends PageRequest<ForumPostListData> {
    public TagPostListRequest(String tagId,int originType) {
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

/*
 * Fetches one page of replies for a post, ten per page, with api_v 3; the caller passes the page
 * number directly instead of relying on a paged loader.
 */
package com.valsaro.minebex.forum.post.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.minebex.forum.post.model.ForumCommentListData;

/**
 * 获取回复列表
 */
public class CommentListRequest extends BaseApiRequest<ForumCommentListData> {

    public CommentListRequest(int post_id, int page) {
        addQueryParam("post_id", post_id);
        addQueryParam("page", page);
        addQueryParam("page_size", 10);
        setMethod("yuerbao.forum.post.comment.list");
        addQueryParam("api_v", 3);
    }

    /**
     * 只看楼主
     */
    public CommentListRequest buildCall() {
        // Adds owner_only=1 and returns this, so it can be chained right after construction.
        addQueryParam("owner_only", 1);
        return this;
    }

}

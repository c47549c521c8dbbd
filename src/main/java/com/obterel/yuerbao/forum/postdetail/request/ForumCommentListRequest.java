/*
 * Builds a paged comment-list request for one post at ten comments per page; chaining ownerOnly()
 * adds a filter.
 */
package com.obterel.yuerbao.forum.postdetail.request;

import com.obterel.yuerbao.forum.model.ForumCommentListData;
import com.valsaro.android.frame.BaseApiRequest;

public class ForumCommentListRequest extends BaseApiRequest<ForumCommentListData> {

    public ForumCommentListRequest(int postId, int page) {
        setAPI("yuerbao.forum.post.comment.list");
        addParam("post_id", postId);
        addParam("page", page);
        addParam("page_size", 10);

        setParam("api_v", 2);
    }

    /**
     * Adds owner_only=1 and returns this, so it can be chained directly after the constructor.
     */
    public ForumCommentListRequest ownerOnly() {
        addParam("owner_only", 1);
        return this;
    }

}

/*
 * Builds the request for the child comments of one comment; the postId argument is sent under the
 * key "floor", with a fixed page size of 20.
 */
package com.obterel.yuerbao.forum.postdetail.request;

import com.obterel.yuerbao.forum.postdetail.model.ChildCommentModelList;
import com.valsaro.android.frame.BaseApiRequest;

public class ChildCommentListRequest extends BaseApiRequest<ChildCommentModelList> {

    public ChildCommentListRequest(String postId, int commentId) {
        setAPI("yuerbao.forum.post.comment.children.list");
        addParam("floor", postId);
        addParam("comment_id", commentId);
        addParam("page_size", 20);
        setParam("api_v", 2);
    }

}

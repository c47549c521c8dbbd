/*
 * Paged request for one comment's detail and its child comments, sending the comment id as a query
 * parameter and parsing into CommentDetails.
 */
package com.obterel.yuerbao.video.detail.request;

import com.obterel.yuerbao.video.detail.model.CommentDetails;
import com.valsaro.android.loader.PageRequest;

public class CommentDetailRequest extends PageRequest<CommentDetails> {

    public CommentDetailRequest(long commentId) {
        setMethod("yuerbao.show.comment.detail.get");
        addQueryParam("comment_id", commentId);
    }
}

package com.valsaro.minebex.forum.post.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.model.ApiError;

public class CommentLikeRequest extends BaseApiRequest<ApiError> {
    public CommentLikeRequest(int commentId, boolean hasLiked) {
        setRequestType(2147483646);
        // true sends like.add and false sends like.delete. The commentId argument is sent under the
        // key comment_id.
        if (hasLiked)
            setMethod("yuerbao.forum.comment.like.add");
        else
            setMethod("yuerbao.forum.comment.like.delete");
        addParam("comment_id", commentId);
    }
}

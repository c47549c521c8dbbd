/*
 * Records a share of one comment; the response is read only as ApiError.
 */
package com.obterel.yuerbao.tool.knowledge.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.model.ApiError;

public class CommentShareRequest extends BaseApiRequest<ApiError> {

    public CommentShareRequest(String commentId) {
        setMethod("yuerbao.forum.wiki.comment.share.add");
        setRequestType(2147483646);
        // comment_id goes in as a query parameter, not through addParam as in the sibling
        // requests.
        addQueryParam("comment_id", commentId);
    }
}

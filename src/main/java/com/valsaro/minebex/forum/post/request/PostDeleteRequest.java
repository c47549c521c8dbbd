/*
 * Deletes a post by id, with an optional reason id and reason text chained on afterwards; the
 * reason keys match those of the comment delete request.
 */
package com.valsaro.minebex.forum.post.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.model.ApiError;

public class PostDeleteRequest extends BaseApiRequest<ApiError> {
    public PostDeleteRequest(int post_id) {
        setRequestType(2147483646);
        setMethod("yuerbao.forum.post.delete");
        addParam("post_id", post_id);
    }

    public PostDeleteRequest setReasonId(int reason_id) {
        addParam("reason_id", reason_id);
        return this;
    }

    public PostDeleteRequest setReasonText(String reason_text) {
        addParam("reason_text", reason_text);
        return this;
    }
}

/*
 * Sends the digest.mark method for a post, with the caller's int type passed unchanged alongside
 * post_id.
 */
package com.valsaro.minebex.forum.post.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.model.ApiError;

public class PostDigestMarkRequest extends BaseApiRequest<ApiError> {
    public PostDigestMarkRequest(int post_id, int type) {
        setRequestType(2147483646);
        setMethod("yuerbao.forum.post.digest.mark");
        addParam("post_id", post_id);
        addParam("type", type);
    }
}

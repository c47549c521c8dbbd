/*
 * Likes or unlikes a post: true sends like.add, false sends like.delete, and post_id goes with
 * either method.
 */
package com.valsaro.minebex.forum.post.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.model.ApiError;

public class PostLikeRequest extends BaseApiRequest<ApiError> {
    public PostLikeRequest(int post_id, boolean hasLiked) {
        setRequestType(2147483646);
        if (hasLiked)
            setMethod("yuerbao.forum.post.like.add");
        else
            setMethod("yuerbao.forum.post.like.delete");
        addParam("post_id", post_id);
    }
}

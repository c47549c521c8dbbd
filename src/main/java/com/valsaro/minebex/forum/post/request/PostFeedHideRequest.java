/*
 * Hides one post from the feed by sending its id as post_id, with the reply parsed as a plain
 * ApiError.
 */
package com.valsaro.minebex.forum.post.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.model.ApiError;

public class PostFeedHideRequest extends BaseApiRequest<ApiError> {
    public PostFeedHideRequest(int postId) {
        setRequestType(2147483646);
        setMethod("yuerbao.forum.post.feed.hide");
        addParam("post_id", postId);
    }
}

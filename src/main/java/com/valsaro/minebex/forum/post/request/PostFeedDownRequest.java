/*
 * Lowers a post's feed heat or ignores it, depending on op_type, which goes out under the key type
 * rather than op_type.
 */
package com.valsaro.minebex.forum.post.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.model.ApiError;

/**
 * 降热度，直接降，或者点击忽略
 */
public class PostFeedDownRequest extends BaseApiRequest<ApiError> {

    // op_type	是	int	1 一键降；2 忽略；

    public PostFeedDownRequest(int postId, int op_type) {
        setRequestType(2147483646);
        setMethod("yuerbao.forum.post.feed.down");
        addParam("post_id", postId);
        addParam("type", op_type);
    }

    /**
     * 降热度，删除的时候，写理由
     */
    public PostFeedDownRequest(int postId, int op_type, int reason_id, String reason_text) {
        // Delegates to the two-argument constructor first so that the method, post_id and type are
        // set, then adds both reason fields.
        this(postId, op_type);
        addParam("reason_id", reason_id);
        addParam("reason_text", reason_text);
    }

}

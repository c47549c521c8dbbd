/*
 * Sticks a post to the top. type and expiration are optional chained setters, added after the
 * constructor has set the method and post_id.
 */
package com.valsaro.minebex.forum.post.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.model.ApiError;

public class PostStickRequest extends BaseApiRequest<ApiError> {

    public PostStickRequest(int postId) {
        setRequestType(2147483646);
        setMethod("yuerbao.forum.post.stick");
        addParam("post_id", postId);
    }

    /**
     * @param type 1，非厨房用 2 群置顶 3 取消群置顶
     */
    public PostStickRequest setType(int type) {
        addParam("type", type);
        return this;
    }

    /**
     * @param expiration 本次置顶的过期时间，时间戳单位秒
     */
    public PostStickRequest setExpiration(long expiration) {
        // The expiration is a long count of seconds; for example, one hour after timestamp t is t
        // + 3600.
        addParam("expiration", expiration);
        return this;
    }
}

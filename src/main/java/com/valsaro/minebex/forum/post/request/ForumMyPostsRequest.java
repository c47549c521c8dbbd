/*
 * Builds the user post list call for the given type at api_v 3, with request type
 * Integer.MAX_VALUE and no paging params.
 */
package com.valsaro.minebex.forum.post.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.minebex.forum.yuerbao.model.ForumMyPostsReqResult;

public class ForumMyPostsRequest extends BaseApiRequest<ForumMyPostsReqResult> {
    public ForumMyPostsRequest(int type) {
        setApiMethod("yuerbao.user.post.list");
        addParam("type", type);
        setRequestType(Integer.MAX_VALUE);
        addParam("api_v", 3);
    }
}

/*
 * Builds a paged request for the user's post list with api_v 3; the int type is passed through
 * unchanged as a query parameter.
 */
package com.valsaro.minebex.forum.post.request;

import com.valsaro.android.loader.PageRequest;
import com.valsaro.minebex.forum.yuerbao.model.ForumMyPostsReqResult;

/**
 * 我的 相关帖子
 */
public class MyPostsRequest extends PageRequest<ForumMyPostsReqResult> {
    public MyPostsRequest(int type) {
        setMethod("yuerbao.user.post.list");
        addQueryParam("type", type);
        setRequestType(Integer.MAX_VALUE);
        addQueryParam("api_v", 3);
    }
}

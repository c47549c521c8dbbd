/*
 * The constructor takes a user id, sent as the user_id query parameter, and asks for that user's
 * posts with page size Integer.MAX_VALUE, decoded as ForumProfilePostsReqResult.
 */
package com.valsaro.minebex.forum.yuerbao.request;

import com.valsaro.android.loader.PageRequest;
import com.valsaro.minebex.forum.yuerbao.model.ForumProfilePostsReqResult;

public class ForumUserPostsRequest extends PageRequest<ForumProfilePostsReqResult> {
    public ForumUserPostsRequest(String userId) {
        setMethod("yuerbao.user.home.post.list");
        addQueryParam("user_id", userId);
        setPageSize(Integer.MAX_VALUE);
    }

}

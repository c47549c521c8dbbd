/*
 * Paged request for the home post list of one user, whose id is fixed in the constructor; results
 * parse into ForumProfilePostsReqResult.
 */
package com.valsaro.minebex.forum.yuerbao.request;

import com.valsaro.android.loader.PageRequest;
import com.valsaro.minebex.forum.yuerbao.model.ForumProfilePostsReqResult;

/**
 * 获取用户发布过的帖子
 */
public class ForumUserPostRequest extends PageRequest<ForumProfilePostsReqResult> {
    public ForumUserPostRequest(String uid) {
        setApiMethod("yuerbao.user.home.post.list");
        // uid is passed as user_id unchanged.
        addParam("user_id", uid);
        setPageSize(Integer.MAX_VALUE);
    }
}

/*
 * Builds the follow feed request parsed into ForumHomeReqResult, with feed type, limit and post id
 * fixed in the constructor and passed on as given.
 */
package com.valsaro.minebex.forum.home.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.minebex.forum.post.model.ForumHomeReqResult;

/**
 * 关注（帖子动态列表）
 */

public class ForumHomeGetFollowRequest extends BaseApiRequest<ForumHomeReqResult> {
    public ForumHomeGetFollowRequest(int feed_type, int limit, int postId) {
        setApiMethod("yuerbao.forum.follow.get");
        setRequestType(Integer.MAX_VALUE);
        addParam("feed_type", feed_type);
        addParam("limit", limit);
        addParam("post_id", postId);//上一条帖子id
    }
}

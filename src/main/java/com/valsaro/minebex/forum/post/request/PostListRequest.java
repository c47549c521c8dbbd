/*
 * Builds a paged request for one group's posts, twenty per page, filtered by type, with api_v 5.
 */
package com.valsaro.minebex.forum.post.request;

import android.text.TextUtils;

import com.valsaro.android.loader.PageRequest;
import com.valsaro.minebex.forum.post.model.ForumPostListData;

/**
 * 当前吧帖子列表接口
 */
public class PostListRequest extends PageRequest<ForumPostListData> {
    public PostListRequest(String group_id, String type, String postId) {
        addQueryParam("group_id", group_id);
        addQueryParam("page_size", 20);
        addQueryParam("type", type);
        addQueryParam("api_v", 5);
        // An empty or null postId leaves post_id out of the query.
        if (!TextUtils.isEmpty(postId))
            addQueryParam("post_id", postId);
        setMethod("yuerbao.forum.post.list");
    }

}

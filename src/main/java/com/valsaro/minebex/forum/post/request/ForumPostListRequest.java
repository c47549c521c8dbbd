package com.valsaro.minebex.forum.post.request;

import android.text.TextUtils;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.minebex.forum.post.model.ForumPostListData;

public class ForumPostListRequest extends BaseApiRequest<ForumPostListData> {

    /**
     * Fixed at 20 posts per page. postId is sent only when non-empty, and under the "post_id"
     * key.
     */
    public ForumPostListRequest(String groupId, int page, String type, String postId) {
        addParam("group_id", groupId);
        addParam("page", page);
        addParam("page_size", 20);
        addParam("type", type);
        addParam("api_v", 5);
        if (!TextUtils.isEmpty(postId)) {
            addParam("post_id", postId);
        }
        setApiMethod("yuerbao.forum.post.list");
    }
}

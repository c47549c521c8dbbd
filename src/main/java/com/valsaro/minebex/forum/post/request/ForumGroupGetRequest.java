/*
 * Fetches the info for one forum group, with group_id sent as a query parameter, parsed into
 * ForumPostsGroupData.
 */
package com.valsaro.minebex.forum.post.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.minebex.forum.post.model.ForumPostsGroupData;

/**
 * 吧信息
 */
public class ForumGroupGetRequest extends BaseApiRequest<ForumPostsGroupData> {
    public ForumGroupGetRequest(String groupId) {
        addQueryParam("group_id", groupId);
        setMethod("yuerbao.forum.group.get");
        setRequestType(Integer.MAX_VALUE);
        setRequestType(1);
    }
}

/*
 * Fetches a group's details, with group_id sent as a query parameter, and parses them into
 * ForumGroupInfoReqResult.
 */
package com.valsaro.minebex.forum.post.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.minebex.forum.post.model.ForumGroupInfoReqResult;

/**
 * 获取圈信息和用户关注情况
 */
public class GroupDetailRequest extends BaseApiRequest<ForumGroupInfoReqResult> {

    public GroupDetailRequest(String groupId) {
        setMethod("yuerbao.forum.group.detail.get");
        addQueryParam("group_id", groupId);
        setRequestType(Integer.MAX_VALUE);
    }

}

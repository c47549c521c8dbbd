/*
 * Joins the group named by group_id, which is sent through addParam rather than as a query
 * parameter, and parses the reply as BaseModelWithData.
 */
package com.valsaro.minebex.forum.post.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.minebex.forum.post.model.BaseModelWithData;

/**
 * 入圈
 */
public class GroupJoinRequest extends BaseApiRequest<BaseModelWithData> {

    public GroupJoinRequest(String groupId) {
        setMethod("yuerbao.forum.group.join");
        addParam("group_id", groupId);
        setRequestType(2147483646);
    }
}

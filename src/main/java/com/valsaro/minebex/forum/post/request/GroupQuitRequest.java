/*
 * Leaves the group named by group_id; it matches the join request except for the method name.
 */
package com.valsaro.minebex.forum.post.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.minebex.forum.post.model.BaseModelWithData;

/**
 * 退圈
 */
public class GroupQuitRequest extends BaseApiRequest<BaseModelWithData> {

    public GroupQuitRequest(String groupId) {
        setMethod("yuerbao.forum.group.quit");
        addParam("group_id", groupId);
        setRequestType(2147483646);
    }
}

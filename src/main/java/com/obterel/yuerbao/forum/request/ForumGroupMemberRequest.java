/*
 * Builds a GET request listing the members of one forum group, with the page size of 20 set
 * through the base class's setPageSize instead of a raw parameter.
 */
package com.obterel.yuerbao.forum.request;

import com.obterel.yuerbao.forum.model.ForumGroupMemberListReqResult;
import com.valsaro.android.frame.BaseApiRequest;
import com.valsaro.android.netlibrary.HBNetRequest;

public class ForumGroupMemberRequest extends BaseApiRequest<ForumGroupMemberListReqResult> {

    public ForumGroupMemberRequest(String groupId) {
        setAPI("yuerbao.forum.group.member.list");
        addParam("group_id", groupId);
        setRequestType(HBNetRequest.RequestType.GET);
        setPageSize(20);
    }
}

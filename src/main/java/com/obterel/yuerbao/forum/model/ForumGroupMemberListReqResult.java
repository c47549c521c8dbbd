/*
 * Decodes one page of a community's member list, where the owner and vice owners arrive under
 * separate keys from the ordinary members.
 */
package com.obterel.yuerbao.forum.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.frame.model.PageModel;

import java.util.List;

public class ForumGroupMemberListReqResult extends PageModel {

    //该社区的ID
    @SerializedName("group_id")
    public String mGroupId;

    // 社区管理者
    @SerializedName("owner")
    public ForumGroupMemberData mOwners;
    @SerializedName("vice_owners")
    public List<ForumGroupMemberData> mSecondOwners;
    @SerializedName("members")
    public List<ForumGroupMemberData> mMembers;

    /**
     * Only "members" is paged, and the owner and vice owners stay outside this list.
     */
    @Override
    public List<ForumGroupMemberData> getList() {
        return mMembers;
    }
}

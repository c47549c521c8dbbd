/*
 * Paged member list for a group. The loader pages only over mMembers, while the owner and vice
 * owners come alongside it.
 */
package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.List;

public class ForumGroupMemberListReqResult extends PageModel<ForumGroupMemberData>{

    @SerializedName("group_id")
    public String mGroupId;

    @SerializedName("owner")
    public ForumGroupMemberData mOwners;

    @SerializedName("vice_owners")
    public List<ForumGroupMemberData> mSecondOwners;

    @SerializedName("members")
    public List<ForumGroupMemberData> mMembers;


    @Override
    public List<ForumGroupMemberData> getList() {
        // Null when the members key is absent from the response.
        return mMembers;
    }
}

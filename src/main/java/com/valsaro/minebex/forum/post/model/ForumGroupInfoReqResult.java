/*
 * Response with one group's details nested under the group key: identity, images, counts,
 * introduction, rule and slogan, plus its owner and vice owners as member records.
 */
package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.List;

public class ForumGroupInfoReqResult extends ApiError {
    /**
     * 圈子信息
     */
    @SerializedName("group")
    public GroupInfoBean mGroupInfo;

    public static class GroupInfoBean extends ApiError {

        @SerializedName("group_id")
        public String mGroupId;

        @SerializedName("name")
        public String mName;

        @SerializedName("img")
        public String mImg;

        @SerializedName("background_img")
        public String mBackgroundImg;


        /**
         * Membership flag taken as an int from the joined key.
         */
        @SerializedName("joined")
        public int mIsGroupMember;


        /**
         * Member and post counts stay as text, with no number parsing here.
         */
        @SerializedName("member_count")
        public String mMemberCnt;

        @SerializedName("post_count")
        public String mPostCnt;

        /**
         * 简介
         */
        @SerializedName("introduction")
        public String mIntroduce;

        @SerializedName("show_more_link")
        public String mLink;

        /**
         * Holds a single owner record; the vice owners come in the list below.
         */
        @SerializedName("owner")
        public ForumGroupMemberData mOwners;

        @SerializedName("vice_owners")
        public List<ForumGroupMemberData> mSecondOwners;

        @SerializedName("rule")
        public String mRule;

        @SerializedName("slogan")
        public String mSlogan;

    }
}

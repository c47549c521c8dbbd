/*
 * Decodes the community detail response, where the "group" object becomes GroupInfoBean with the
 * community's name, images, texts, counts, owner, vice owners, rule, link and the viewer's
 * membership state.
 */
package com.obterel.yuerbao.forum.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;

import java.util.List;

public class ForumGroupInfoReqResult extends BaseModel{

    @SerializedName("group")
    public GroupInfoBean mGroupInfo;

    /**
     * Member and post counts are kept as strings, exactly as sent, so they must be parsed before
     * any arithmetic.
     */
    public static class GroupInfoBean extends BaseModel{
        //ID
        @SerializedName("group_id")
        public String mGroupId;
        //名字
        @SerializedName("name")
        public String mName;
        //图片
        @SerializedName("img")
        public String mImg;
        //背景图
        @SerializedName("background_img")
        public String mBackgroundImg;
        //标语
        @SerializedName("slogan")
        public String mSlogan;
        //社区介绍
        @SerializedName("introduction")
        public String mIntroduce;
        //成员数
        @SerializedName("member_count")
        public String mMemberCnt;
        //帖子数
        @SerializedName("post_count")
        public String mPostCnt;
        //创始人信息
        @SerializedName("owner")
        public ForumGroupMemberData mOwners;
        //副群主信息
        @SerializedName("vice_owners")
        public List<ForumGroupMemberData> mSecondOwners;
        //规则
        @SerializedName("rule")
        public String mRule;
        /**
         * Read from the "show_more_link" key.
         */
        @SerializedName("show_more_link")
        public String mLink;
        /**
         * Read from "joined" as an int, so membership is a number rather than a boolean.
         */
        @SerializedName("joined")
        public int mIsGroupMember;
    }

}

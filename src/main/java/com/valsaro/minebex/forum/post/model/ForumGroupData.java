/*
 * Forum group entry for lists. It can also be a client-built placeholder or function item, told
 * apart by clientType. Server fields are marked with Expose, while clientType, mPlaceHoldName and
 * isRecommandGroup are filled only on the client.
 */
package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class ForumGroupData extends ApiError {

    /**
     * 预留类型
     */
    public static final int PLACEHOLDER_TYPE = 1;

    /**
     * 功能类型
     */
    public static final int FUNCTION_TYPE = 2;

    public static final int GROUP_JOINED = 1;
    public static final int GROUP_UNJOIN = 0;
    /**
     * Set by the factories below; the plain constructor leaves it 0.
     */
    public int clientType;
    /**
     * Label used only by the text placeholder factory.
     */
    public String mPlaceHoldName;
    @com.google.gson.annotations.Expose
    @SerializedName("can_publish_post")
    public int mCanPublish;
    public boolean isRecommandGroup;

    @com.google.gson.annotations.Expose
    @SerializedName("category_id")
    public int mCategoryId;

    @com.google.gson.annotations.Expose
    @SerializedName("group_id")
    public String mGroupId;

    @com.google.gson.annotations.Expose
    @SerializedName("name")
    public String mGroupName;

    @com.google.gson.annotations.Expose
    @SerializedName("img")
    public String mGroupAvatar;

    @com.google.gson.annotations.Expose
    @SerializedName("joined")
    public int mJoined;

    /**
     * Member and post counts stay as the text the server sends.
     */
    @com.google.gson.annotations.Expose
    @SerializedName("member_count")
    public String mMemberCount;

    @com.google.gson.annotations.Expose
    @SerializedName("sub_name")
    public String mSubName;

    @com.google.gson.annotations.Expose
    @SerializedName("post_count")
    public String mPostCount;

    public static ForumGroupData generatePlaceHolder() {
        ForumGroupData groupData = new ForumGroupData();
        groupData.clientType = PLACEHOLDER_TYPE;
        return groupData;
    }

    /**
     * Same as the no-argument placeholder plus a label; all other fields keep their defaults.
     */
    public static ForumGroupData generatePlaceHolder(String txt) {
        ForumGroupData groupData = new ForumGroupData();
        groupData.clientType = PLACEHOLDER_TYPE;
        groupData.mPlaceHoldName = txt;
        return groupData;
    }

    /**
     * Function items carry no group data, only FUNCTION_TYPE.
     */
    public static ForumGroupData generateFunctionHolder() {
        ForumGroupData functionData = new ForumGroupData();
        functionData.clientType = FUNCTION_TYPE;
        return functionData;
    }

    public boolean isCanPublishPost() {
        // Only 1 allows publishing; 0 or any other value does not.
        return mCanPublish == 1;
    }
}

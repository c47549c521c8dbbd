/*
 * Small Gson model for a recommended group, sent in the rec_groups list and carried into
 * ForumRecommendGroupFragment as JSON. Unlike ForumGroupData, it reads group_id as an int.
 */
package com.obterel.yuerbao.forum.home.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;

public class RecommendGroup extends BaseModel {
    public static final int CODE_JOINED = 1; //已经加入
    public static final int CODE_NOT_JOINED = 0; //未加入

    @SerializedName("type")
    public int mType;

    @SerializedName("group_id")
    public int mGroupId;

    @SerializedName("name")
    public String mGroupName;

    @SerializedName("joined")
    public int mJoined; //1 已经加入 0 未加入
}

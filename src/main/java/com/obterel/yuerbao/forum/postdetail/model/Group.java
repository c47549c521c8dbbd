/*
 * Maps a forum group's JSON fields, such as name, icon, counts, slogan, joined flag and id.
 */
package com.obterel.yuerbao.forum.postdetail.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;

public class Group extends BaseModel {

    @SerializedName("member_count")
    public String mMembercount;
    @SerializedName("background_img")
    public String mBackgroudImg;
    @Expose
    @SerializedName("img")
    public String mGroupIcon;
    @SerializedName("name")
    public String mGroupName;
    @SerializedName("post_count")
    public String mPostcount;
    @SerializedName("slogan")
    public String mSlogan;
    @Expose
    @SerializedName("joined")
    public int mJoined;
    @SerializedName("can_publish_recipe")
    public int mCanPublishRecipe;
    @SerializedName("group_id")
    public int mGroupId;
    @Expose
    @SerializedName("member_count_desc")
    public String mMemberCountDesc;
}

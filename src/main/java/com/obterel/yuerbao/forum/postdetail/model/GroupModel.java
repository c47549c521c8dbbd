/*
 * Gson model for a forum group's header data: name, icon and background images, slogan, member and
 * post counts as display strings, and the joined and recipe-publishing flags. PostModelList and
 * PostDetail embed it, and ForumPostListFragment passes it to its GroupListener.
 */
package com.obterel.yuerbao.forum.postdetail.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;
import com.valsaro.android.nuwa.Hack;

public class GroupModel extends BaseModel {
	public static final int JOINED = 1;

	@SerializedName("group_id")
	public int mGroupId;

	@Expose
	@SerializedName("img")
	public String mGroupIcon;

	@SerializedName("background_img")
	public String mBackgroudImg;

	@SerializedName("name")
	public String mGroupName;

	@SerializedName("slogan")
	public String mSlogan;

	@SerializedName("member_count")
	public String mMembercount;

	@Expose
	@SerializedName("member_count_desc")
	public String mMemberCountDesc;

	@SerializedName("post_count")
	public String mPostcount;

	@Expose
	@SerializedName("joined")
	public int mJoined;

	@SerializedName("can_publish_recipe")
	public int mCanPublishRecipe;

	public GroupModel() {
		if (Boolean.FALSE) {
			System.out.println(Hack.class);
		}
	}
}

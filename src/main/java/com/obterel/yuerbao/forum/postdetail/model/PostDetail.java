/*
 * Gson model for a post's detail response. It holds the post, its author, its group, an optional
 * poll and recipe, integer owner flags, and the post-level permission list. The nested Permission
 * type is shared with ChildCommentModelList, which uses it for comment permissions.
 */
package com.obterel.yuerbao.forum.postdetail.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;
import com.valsaro.android.nuwa.Hack;

import java.util.List;

public class PostDetail extends BaseModel {
	/**
	 * 所图所属的group信息
	 */
	@SerializedName("group")
	public GroupModel mGroup;

	/**
	 * true是group的创建者
	 */
	@SerializedName("is_group_owner")
	public int mIsGroupOwner;

	/**
	 * true是group的副创建者
	 */
	@SerializedName("is_group_vice_owner")
	public int mIsGroupViceOwner;

	/**
	 * true是posts的owner
	 */
	@SerializedName("is_post_owner")
	public int mIsPostOwner;

	/**
	 * 帖子投票
	 */
	@SerializedName("poll")
	public PostPoll mPoll;

	@SerializedName("user")
	public UserModel mUser;

	@SerializedName("post")
	public PostModel mPost;

	@SerializedName("post_permissions")
	public List<Permission> mPermissionList;

	@SerializedName("recipe")
	public Recipe mRecipe;

	public PostDetail() {
		if (Boolean.FALSE) {
			System.out.println(Hack.class);
		}
	}

	/**
	 * Menu entry keyed by menu_id, with display text. A value of 1 (VALUEBLE) makes isValueble
	 * true, and 0 or any other value makes it false.
	 */
	public static class Permission extends BaseModel{
		@SerializedName("menu_id")
		public String mId;

		@SerializedName("text")
		public String mText;

		@SerializedName("value")
		public int mValue;

		public static final int UNVALUE = 0;
		public static final int VALUEBLE = 1;

		public Permission() {
			if (Boolean.FALSE) {
				System.out.println(Hack.class);
			}
		}

		public boolean isValueble(){
			return mValue == VALUEBLE;
		}
 	}
}

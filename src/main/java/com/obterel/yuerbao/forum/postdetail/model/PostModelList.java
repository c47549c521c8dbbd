/*
 * Gson model for one page of a group's post list: the page number, the posts and the group they
 * belong to.
 */
package com.obterel.yuerbao.forum.postdetail.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;
import com.valsaro.android.nuwa.Hack;

import java.util.List;

public class PostModelList extends BaseModel {
	@SerializedName("group")
	public GroupModel mGroup;

	@SerializedName("page")
	public int mPage;

	@SerializedName("posts")
	public List<PostModel> mPosts;

	public PostModelList() {
		if (Boolean.FALSE) {
			System.out.println(Hack.class);
		}
	}
}

/*
 * Gson model of one recommended group, whose type is matched against TYPE_SAME_AGE or
 * TYPE_SAME_CITY.
 */
package com.obterel.yuerbao.forum.home.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;

public class RecommendGroupModel extends BaseModel {

	public static final int TYPE_SAME_AGE = 0;
	public static final int TYPE_SAME_CITY = 1;

	@SerializedName("group_id")
	public int mGroupId;

	@SerializedName("name")
	public String mGroupName;

	@SerializedName("type")
	public int mType;

	public boolean mSelected;

	public boolean isInitAnimatorShow = false;
}

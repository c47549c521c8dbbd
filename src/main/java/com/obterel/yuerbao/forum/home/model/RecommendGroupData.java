/*
 * Gson model of the recommend-groups response: a list of recommended groups plus the baby's birth
 * type, birthday and the server's current time.
 */
package com.obterel.yuerbao.forum.home.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;

import java.util.List;

public class RecommendGroupData extends BaseModel {

	@SerializedName("recommend_groups")
	public List<RecommendGroup> mRecommendGroup;

	@SerializedName("birth_type")
	public int mBirthType;

	@SerializedName("baby_birthday")
	public long mBabyBirth;

	@SerializedName("gmt_now")
	public long mGmtNow;
}

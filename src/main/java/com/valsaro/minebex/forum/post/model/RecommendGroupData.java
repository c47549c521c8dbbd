/*
 * Gson-mapped response with a list of RecommendGroup entries, a birth-type code and two long
 * timestamps. baby_birthday and gmt_now share the same long type, so they can be compared
 * directly.
 */
package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.List;

public class RecommendGroupData extends ApiError{

    @SerializedName("recommend_groups")
    public List<RecommendGroup> mRecommendGroup;

    @SerializedName("birth_type")
    public int mBirthType;

    @SerializedName("baby_birthday")
    public long mBabyBirth;

    @SerializedName("gmt_now")
    public long mGmtNow;
}

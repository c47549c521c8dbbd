/*
 * Gson-mapped group reference with a name, an integer id and an integer type.
 */
package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class RecommendGroup extends ApiError {

    @SerializedName("name")
    public String mGroupName;

    @SerializedName("group_id")
    public int mGroupId;

    @SerializedName("type")
    public int mType;

}

/*
 * One group category from the server: its id, its name and the forum groups listed under it, all
 * marked with Gson's Expose.
 */
package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.List;

public class ForumGroupCategoryData extends ApiError {

    @com.google.gson.annotations.Expose
    @SerializedName("category_id")
    public String mCid;

    @com.google.gson.annotations.Expose
    @SerializedName("name")
    public String mCategoryName;

    @com.google.gson.annotations.Expose
    @SerializedName("groups")
    public List<ForumGroupData> mGroupList;


}

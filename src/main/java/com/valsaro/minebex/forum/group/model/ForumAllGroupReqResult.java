/*
 * Response model parsed by Gson for the all-groups request: the fields it inherits from ApiError,
 * plus the category list read from the "categories" key.
 */
package com.valsaro.minebex.forum.group.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.minebex.forum.post.model.ForumGroupCategoryData;

import java.util.List;

public class ForumAllGroupReqResult extends ApiError {

    @Expose
    @SerializedName("categories")
    public List<ForumGroupCategoryData> mCategoryList;
}

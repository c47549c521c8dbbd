/*
 * One guide section: a type code, a title and the recommended groups it lists.
 */
package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.List;

public class ForumGuideGroups extends ApiError {
    @SerializedName("type")
    public int mType;
    @SerializedName("title")
    public String mTitle;
    @SerializedName("groups")
    public List<ForumGuideGroup> mGroups;
}

/*
 * Guide response holding sections of recommended groups, each a ForumGuideGroups with its own type
 * and title.
 */
package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.List;

public class ForumGuideData extends ApiError {

    @SerializedName("recommend_groups")
    public List<ForumGuideGroups> mRecommendGroups;
}

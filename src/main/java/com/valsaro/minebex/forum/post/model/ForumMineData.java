/*
 * Maps the counts list, one ForumMineItem per entry; the list is null when counts is absent.
 */
package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.List;

public class ForumMineData extends ApiError {
    @SerializedName("counts")
    public List<ForumMineItem> mMineItems;
}

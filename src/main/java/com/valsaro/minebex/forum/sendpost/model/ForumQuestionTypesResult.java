/*
 * Response model that Gson fills from JSON: a list of question tags, each pairing a tag id string
 * with an image URL, on top of the ApiError base.
 */
package com.valsaro.minebex.forum.sendpost.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.List;

public class ForumQuestionTypesResult extends ApiError {

    @SerializedName("tags")
    public List<TagItem> mTags;

    public static class TagItem {
        @SerializedName("tag_id")
        public String tagId;
        @SerializedName("img")
        public String imageUrl;
    }

}

/*
 * Response wrapper whose posts array Gson fills with ForumSuggestionQuestionsItem entries; mPosts
 * stays null when the key is absent.
 */
package com.valsaro.minebex.forum.sendpost.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.List;

public class ForumSuggestionQuestionsResult extends ApiError {

    @SerializedName("posts")
    public List<ForumSuggestionQuestionsItem> mPosts;

}

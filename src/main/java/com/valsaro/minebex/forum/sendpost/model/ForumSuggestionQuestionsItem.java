/*
 * One suggested question as Gson reads it: a numeric post id, the subject mapped to mTitle, a
 * target URL and an answer count that arrives already formatted as text.
 */
package com.valsaro.minebex.forum.sendpost.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class ForumSuggestionQuestionsItem extends ApiError {

    @SerializedName("post_id")
    public int mPostId;

    @SerializedName("subject")
    public String mTitle;

    @SerializedName("target_url")
    public String mTargetUrl;

    @SerializedName("answer_count_text")
    public String mAnswerCount;

}

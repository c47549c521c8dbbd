/*
 * One recommended topic shown with the hot tab response: its id, title, image and target URL.
 */
package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class ForumHomeTopicData extends ApiError {
    @SerializedName("topic_id")
    public int mTopicId;
    @SerializedName("title")
    public String mTitle;
    @SerializedName("img")
    public String mImg;
    @SerializedName("target_url")
    public String mTargetUrl;
}

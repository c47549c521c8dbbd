/*
 * Pairs an activity post with a comment entry, each parsed from its own key and null when that key
 * is absent.
 */
package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.minebex.forum.promotion.model.ForumPromotionItem;

public class ForumMyActivityItem extends ApiError{
    @SerializedName("post_activity")
    public ForumNewActivityItem mPost;
    @SerializedName("my_comment")
    public ForumPromotionItem mComment;

}

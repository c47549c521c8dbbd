/*
 * Response body of the category request, holding the category list under the expression_categorys
 * key beside the fields inherited from ApiError.
 */
package com.valsaro.minebex.forum.emojifaces.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.List;

public class ForumEmojiCategoryReqResult extends ApiError {

    @SerializedName("expression_categorys")
    public List<EmojiCategoryModel> mCategoryList;
}

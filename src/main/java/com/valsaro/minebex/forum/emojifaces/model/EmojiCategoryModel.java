/*
 * Gson-mapped server record for one emoji category: its id, its icon or glyph in img, its name,
 * its share fields and the expressions it contains. It also has a flag kept out of JSON that tells
 * the category adapter how to draw it.
 */
package com.valsaro.minebex.forum.emojifaces.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.List;

public class EmojiCategoryModel extends ApiError {

    @SerializedName("category_id")
    public String mId;
    @SerializedName("img")
    public String mImg;
    @SerializedName("name")
    public String mName;
    @SerializedName("share_title")
    public String mShareTitle;
    @SerializedName("share_summary")
    public String mShareSummary;
    @SerializedName("share_url")
    public String mShareUrl;
    @SerializedName("share_img")
    public String mShareImg;

    @SerializedName("expressions")
    public List<ExpressionModel> mExpressions;

    //表情分为原生态表情与我们自己添加的表情，adapter用同一个，要判断
    public transient boolean isNativeEmoji;
}

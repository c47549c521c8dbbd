/*
 * Gson-mapped recipe hit: post id, an int type, subject, preformatted time, ingredient and age
 * texts, and an image URL.
 */
package com.obterel.yuerbao.tool.search.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.analyse.model.BaseAnalyseModel;

public class SearchItemRecipe extends BaseAnalyseModel {
    @SerializedName("post_id")
    public int mPostId;

    @SerializedName("type")
    public int mType;
    @SerializedName("subject")
    public String mSubject;
    @SerializedName("time_text")
    public String mTimeText;

    @SerializedName("ingredient_text")
    public String mIngredientText;
    @SerializedName("age_text")
    public String mAgeText;
    @SerializedName("img")
    public String mImg;

    @Override
    public String analyseId() {
        // The int post_id becomes the analytics id as decimal text; if the key is absent it stays
        // 0 and yields "0".
        return "" + mPostId;
    }
}

/*
 * Gson model for one recipe entry, mapping snake_case JSON keys onto @Expose fields, with the
 * cooking time nested as its own object. analyseId turns the numeric post id into a string, and
 * analyseIdName supplies the key "id" to pair with it for analytics.
 */
package com.valsaro.minebex.forum.recipe.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class RecipeItem extends ApiError {

    @SerializedName("post_id")
    @Expose
    public int mPostId;

    @SerializedName("img")
    @Expose
    public String mImg;

    @SerializedName("subject")
    @Expose
    public String mSubject;

    @SerializedName("status")
    @Expose
    public int mStatus;

    @SerializedName("status_desc")
    @Expose
    public String mStatusDesc;

    @SerializedName("ingredients")
    @Expose
    public String mIngredient;

    @SerializedName("time")
    @Expose
    public RecipeTime mTime;

    @SerializedName("type")
    @Expose
    public int mType;

    public String analyseId() {
        return mPostId + "";
    }

    public String analyseIdName() {
        return "id";
    }

    /**
     * Nested time value holding a numeric id and its display text.
     */
    public static class RecipeTime extends ApiError {

        @SerializedName("time_id")
        @Expose
        public int mTimeId;

        @SerializedName("text")
        @Expose
        public String mTimeText;

    }
}

/*
 * Holds one recipe post from the user's recipe list: the post id, the subject (stored as mTitle),
 * integer type and status codes, and the update_at time kept as a string. A nested Recipe carries
 * image, time and ingredients strings.
 */
package com.valsaro.minebex.forum.yuerbao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class ForumPostRecipeData extends ApiError{
    @Expose
    @SerializedName("post_id")
    public String mPostId;

    @Expose
    @SerializedName("subject")
    public String mTitle;

    @Expose
    @SerializedName("type")
    public int mType;

    @Expose
    @SerializedName("update_at")
    public String mTimeStatus;// 更新时间

    /**
     * Type and status stay as the server's raw ints, and this class defines no named values for
     * them.
     */
    @Expose
    @SerializedName("status")
    public int mStatus;

    @Expose
    @SerializedName("recipe")
    public Recipe mRecipe;

    public static class Recipe extends ApiError{
        @Expose
        @SerializedName("img")
        public String mImg;

        @Expose
        @SerializedName("time")
        public String mTime;

        @Expose
        @SerializedName("ingredients")
        public String mIngredients;
    }
}

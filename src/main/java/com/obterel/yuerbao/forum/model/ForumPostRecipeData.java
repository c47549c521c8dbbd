/*
 * Gson model of one recipe post: status, post type, id, title and update time, plus a nested
 * Recipe holding the image, ingredients and time.
 */
package com.obterel.yuerbao.forum.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;

public class ForumPostRecipeData extends BaseModel{

    /**
     * Status and type stay raw ints, and this class defines no named codes for them.
     */
    @Expose
    @SerializedName("status")
    public int mStatus; //状态
    @Expose
    @SerializedName("type")
    public int mType;// 帖子类型
    @Expose
    @SerializedName("post_id")
    public String mPostId;
    @Expose
    @SerializedName("subject")
    public String mTitle;
    @Expose
    @SerializedName("recipe")
    public Recipe mRecipe;//食谱组件信息
    /**
     * Bound to "update_at" and kept as the raw string from the response.
     */
    @Expose
    @SerializedName("update_at")
    public String mTimeStatus;//动态时间

    //食谱组件信息
    public static class Recipe extends BaseModel{
        @Expose
        @SerializedName("img")
        public String mImg;
        @Expose
        @SerializedName("ingredients")
        public String mIngredients;
        @Expose
        @SerializedName("time")
        public String mTime;
    }
}

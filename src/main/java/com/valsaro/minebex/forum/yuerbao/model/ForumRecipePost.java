/*
 * Plain Gson model for one post in a user's recipe list: post id, subject, and a nested
 * RecipeDetail whose image, time and ingredients all arrive as strings. Unlike
 * ForumPostRecipeData, it has no ApiError parent and no type, status or update time.
 */
package com.valsaro.minebex.forum.yuerbao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ForumRecipePost {

    @Expose
    @SerializedName("post_id")
    public String postId;

    @Expose
    @SerializedName("subject")
    public String subject;

    @Expose
    @SerializedName("recipe")
    public RecipeDetail recipe;

    public static class RecipeDetail{
        @Expose
        @SerializedName("img")
        public String img;

        @Expose
        @SerializedName("time")
        public String time;

        @Expose
        @SerializedName("ingredients")
        public String ingredients;
    }
}

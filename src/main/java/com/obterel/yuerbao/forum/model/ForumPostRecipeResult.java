/*
 * Pages the "recipe_posts" array as ForumPostRecipeData items, and getList returns the field
 * exactly as decoded.
 */
package com.obterel.yuerbao.forum.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.frame.model.PageModel;

import java.util.List;

public class ForumPostRecipeResult extends PageModel {

    @Expose
    @SerializedName("recipe_posts")
    public List<ForumPostRecipeData> mRecipeList;

    @Override
    public List<ForumPostRecipeData> getList() {
        return mRecipeList;
    }
}

/*
 * Exposes the recipe_posts array of a paged response as ForumRecipePost items through getList,
 * which returns the field unchanged, or null if the key was missing.
 */
package com.valsaro.minebex.forum.yuerbao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.List;

public class ForumMyRecipesReqResult extends PageModel {
    @Expose
    @SerializedName("recipe_posts")
    public List<ForumRecipePost> mRecipesList;

    @Override
    public List<ForumRecipePost> getList() {
        return mRecipesList;
    }
}

/*
 * Paged result for ForumPostRecipeRequest. Gson fills mRecipeList from recipe_posts, and getList
 * returns that list unchanged, or null when the key is absent.
 */
package com.valsaro.minebex.forum.yuerbao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.List;

public class ForumPostRecipeResult extends PageModel<ForumPostRecipeData>{
    @Expose
    @SerializedName("recipe_posts")
    public List<ForumPostRecipeData> mRecipeList;

    @Override
    public List<ForumPostRecipeData> getList() {
        return mRecipeList;
    }
}

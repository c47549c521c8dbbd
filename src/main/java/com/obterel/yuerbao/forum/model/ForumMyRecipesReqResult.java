/*
 * Decodes one page of the user's recipe posts from "recipe_posts" and returns that list, possibly
 * null, as the page items.
 */
package com.obterel.yuerbao.forum.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.frame.model.PageModel;

import java.util.List;

public class ForumMyRecipesReqResult extends PageModel{

    @Expose
    @SerializedName("recipe_posts")
    public List<ForumMyRecipeData> mRecipesList;

    @Override
    public List<ForumMyRecipeData> getList() {
        return mRecipesList;
    }
}

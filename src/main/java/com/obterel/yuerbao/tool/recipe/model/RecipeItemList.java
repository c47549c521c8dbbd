/*
 * One page of a recipe list response: the "recipes" array plus the recipe home page URL. getList
 * hands the array to PageModel for paging.
 */
package com.obterel.yuerbao.tool.recipe.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.frame.model.PageModel;

import java.util.List;

public class RecipeItemList extends PageModel<RecipeItem> {
    @Expose
    @SerializedName("recipes")
    public List<RecipeItem> mFavorItems;
    @Expose
    @SerializedName("recipe_home_page_url")
    public String mRecipeHomeUrl;

    @Override
    public List<RecipeItem> getList() {
        // Gson leaves this field null when "recipes" is absent, so callers receive null rather
        // than an empty list.
        return mFavorItems;
    }
}

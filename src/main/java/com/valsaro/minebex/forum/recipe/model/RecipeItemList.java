/*
 * One page of recipes: getList hands PageModel the "recipes" array, and the response also carries
 * the recipe home page URL.
 */
package com.valsaro.minebex.forum.recipe.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.List;

public class RecipeItemList extends PageModel<RecipeItem> {

    @SerializedName("recipes")
    @Expose
    public List<RecipeItem> mFavorItems;

    @SerializedName("recipe_home_page_url")
    @Expose
    public String mRecipeHomeUrl;

    @Override
    public List<RecipeItem> getList() {
        return mFavorItems;
    }
}

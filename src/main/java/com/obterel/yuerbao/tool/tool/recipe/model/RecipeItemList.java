/*
 * Holds one page of recipes read from the JSON recipes array, along with a home-page URL. getList
 * hands that same list to the paging base class, so the list is null when the key is absent.
 */
package com.obterel.yuerbao.tool.tool.recipe.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.frame.model.PageModel;

import java.util.List;

public class RecipeItemList extends PageModel<RecipeItem> {
    @Expose
    @SerializedName("recipes")
    public List<RecipeItem> mFavorItems;

    @SerializedName("recipe_home_page_url")
    @Expose
    public String mRecipeHomeUrl;

    @Override
    public List<RecipeItem> getList() {
        return mFavorItems;
    }
}

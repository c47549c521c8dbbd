/*
 * One page of recipe search results for the paging loader: recipes drive paging through getList,
 * while ingredients come alongside as a separate list, and keyword and stage carry the query
 * context.
 */
package com.obterel.yuerbao.tool.search.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.ArrayList;
import java.util.List;

public class SearchRecipeItems extends PageModel<SearchItemRecipe> {
    @SerializedName("keyword")
    public String keyword;

    /** 宝宝阶段 */
    @SerializedName("stage")
    public String mStage;

    @SerializedName("recipes")
    private List<SearchItemRecipe> mRecipes;

    @SerializedName("ingredients")
    private List<SearchItemIngredient> mIngredients;

    @Override
    public List<SearchItemRecipe> getList() {
        return mRecipes;
    }

    /**
     * Replaces a missing list with an empty one and stores it, so later calls, and getList, see
     * that same instance.
     */
    public List<SearchItemRecipe> getRecipes() {
        if (mRecipes == null) {
            mRecipes = new ArrayList<>(0);
        }
        return mRecipes;
    }

    /**
     * Same lazy empty-list substitution as getRecipes.
     */
    public List<SearchItemIngredient> getIngredients() {
        if (mIngredients == null) {
            mIngredients = new ArrayList<>(0);
        }
        return mIngredients;
    }
}

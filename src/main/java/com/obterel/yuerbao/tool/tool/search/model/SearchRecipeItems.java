/*
 * Gson model for recipe search results: stage and keyword as public fields, and recipe and
 * ingredient lists reached only through getters that turn a missing list into an empty one.
 */
package com.obterel.yuerbao.tool.tool.search.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.BaseModel;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.ArrayList;
import java.util.List;

public class SearchRecipeItems extends BaseModel {

    public static ChangeQuickRedirect changeQuickRedirect;
    @SerializedName("stage")
    public String mStage;
    @SerializedName("keyword")
    public String keyword;
    @SerializedName("recipes")
    private List<Recipe> mRecipes;
    @SerializedName("ingredients")
    private List<FitLabelModel> mIngredients;

    /**
     * Replaces a null list, as Gson leaves it when "recipes" is absent, with an empty list stored
     * in the field, so later calls return that same list and anything added to it stays in the
     * model; if changeQuickRedirect is set and PatchProxy supports the call, PatchProxy's result
     * is returned instead.
     */
    public List<Recipe> getRecipes() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4225)) {
            return (List<Recipe>) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 4225);
        } else {
            if (mRecipes == null) {
                mRecipes = new ArrayList<>(0);
            }
            return mRecipes;
        }
    }

    /**
     * Same lazy empty-list rule, for "ingredients".
     */
    public List<FitLabelModel> getIngredients() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4226)) {
            return (List<FitLabelModel>) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 4226);
        } else {
            if (mIngredients == null) {
                mIngredients = new ArrayList<>(0);
            }
            return mIngredients;
        }
    }
}

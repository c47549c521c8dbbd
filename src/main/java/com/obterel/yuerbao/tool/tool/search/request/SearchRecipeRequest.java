/*
 * Builds a recipe search request, read as SearchRecipeItems, with all parameters fixed at
 * construction instead of through setters.
 */
package com.obterel.yuerbao.tool.tool.search.request;

import android.text.TextUtils;

import com.obterel.yuerbao.tool.tool.search.model.SearchRecipeItems;
import com.valsaro.android.frame.BaseApiRequest;

public class SearchRecipeRequest extends BaseApiRequest<SearchRecipeItems> {
    public SearchRecipeRequest(String keyword, String stage, int page) {
        setApiMethod("yuerbao.forum.recipe.search");
        addParam("keyword", keyword);
        if (!TextUtils.isEmpty(stage)) {
            addParam("stage", stage);
        }
        // Page is always sent, boxed as an Integer; stage is sent only when non-empty.
        addParam("page", Integer.valueOf(page));
    }
}

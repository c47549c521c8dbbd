/*
 * Paged request for a recipe list that names a fixed API method and sends the caller's type as a
 * query parameter.
 */
package com.valsaro.minebex.forum.recipe.request;

import com.valsaro.android.loader.PageRequest;
import com.valsaro.minebex.forum.recipe.model.RecipeItemList;

public class RecipeListRequest extends PageRequest<RecipeItemList> {

    public RecipeListRequest(int type) {
        setMethod("yuerbao.tool.recipe.mine.list");
        addQueryParam("type", type);    // 我收藏的食谱0，我发布的食谱1
    }
}

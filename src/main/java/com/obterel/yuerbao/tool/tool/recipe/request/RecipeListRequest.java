/*
 * Builds the recipe.mine.list API call, puts the given type into the request parameters, and
 * expects the reply as a RecipeItemList.
 */
package com.obterel.yuerbao.tool.tool.recipe.request;

import com.obterel.yuerbao.tool.tool.recipe.model.RecipeItemList;
import com.valsaro.android.frame.BaseApiRequest;

public class RecipeListRequest extends BaseApiRequest<RecipeItemList> {

    public RecipeListRequest(int type) {
        setAPI("yuerbao.tool.recipe.mine.list");
        mRequestParams.put("type", type);
    }
}

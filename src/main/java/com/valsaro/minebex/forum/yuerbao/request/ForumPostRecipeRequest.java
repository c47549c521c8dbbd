/*
 * Builds the call for the recipe post list, decoded as ForumPostRecipeResult, with page size
 * Integer.MAX_VALUE. setType adds biz_type through addParam.
 */
package com.valsaro.minebex.forum.yuerbao.request;

import com.valsaro.android.loader.PageRequest;
import com.valsaro.minebex.forum.yuerbao.model.ForumPostRecipeResult;

public class ForumPostRecipeRequest extends PageRequest<ForumPostRecipeResult>{

    public ForumPostRecipeRequest() {
        setMethod("yuerbao.user.recipe.list");
        setPageSize(Integer.MAX_VALUE);
    }

    public void setType(int type){
        addParam("biz_type",type);
    }
}

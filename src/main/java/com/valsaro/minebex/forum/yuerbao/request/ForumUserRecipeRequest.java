/*
 * Paged request for the home recipe list of one user, whose id is fixed in the constructor;
 * results parse into ForumMyRecipesReqResult.
 */
package com.valsaro.minebex.forum.yuerbao.request;

import com.valsaro.android.loader.PageRequest;
import com.valsaro.minebex.forum.yuerbao.model.ForumMyRecipesReqResult;

/**
 * 获取用户发布过的食谱
 */
public class ForumUserRecipeRequest extends PageRequest<ForumMyRecipesReqResult> {
    public ForumUserRecipeRequest(String uid) {
        setApiMethod("yuerbao.user.home.recipe.list");
        // uid is passed as user_id unchanged.
        addParam("user_id", uid);
        setPageSize(Integer.MAX_VALUE);
    }
}

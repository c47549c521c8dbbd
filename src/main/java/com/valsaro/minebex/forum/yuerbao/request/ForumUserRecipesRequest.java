/*
 * The constructor takes a user id, sent as the user_id query parameter, and asks for that user's
 * recipes with page size Integer.MAX_VALUE, decoded as ForumMyRecipesReqResult.
 */
package com.valsaro.minebex.forum.yuerbao.request;

import com.valsaro.android.loader.PageRequest;
import com.valsaro.minebex.forum.yuerbao.model.ForumMyRecipesReqResult;

public class ForumUserRecipesRequest extends PageRequest<ForumMyRecipesReqResult>{
    public ForumUserRecipesRequest(String userId) {
        setMethod("yuerbao.user.home.recipe.list");
        addQueryParam("user_id", userId);
        setPageSize(Integer.MAX_VALUE);
    }

}

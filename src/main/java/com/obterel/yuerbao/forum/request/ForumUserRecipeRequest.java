/*
 * Builds a GET request for the recipe list on one user's home page, with the user chosen by the
 * user_id parameter.
 */
package com.obterel.yuerbao.forum.request;

import com.obterel.yuerbao.forum.model.ForumMyRecipesReqResult;
import com.valsaro.android.frame.BaseApiRequest;
import com.valsaro.android.netlibrary.HBNetRequest;

public class ForumUserRecipeRequest extends BaseApiRequest<ForumMyRecipesReqResult> {
    public ForumUserRecipeRequest(String userId) {
        setAPI("yuerbao.user.home.recipe.list");
        setParam("user_id", userId);

        setRequestType(HBNetRequest.RequestType.GET);
    }
}

/*
 * Builds a GET request to the user recipe list; biz_type is included only when setBizType is
 * called first, since the constructor adds no parameters.
 */
package com.obterel.yuerbao.forum.request;

import com.obterel.yuerbao.forum.model.ForumPostRecipeResult;
import com.valsaro.android.frame.BaseApiRequest;
import com.valsaro.android.netlibrary.HBNetRequest;

public class ForumMyPostRecipesRequsest extends BaseApiRequest<ForumPostRecipeResult> {

    public ForumMyPostRecipesRequsest() {
        setAPI("yuerbao.user.recipe.list");

        setRequestType(HBNetRequest.RequestType.GET);
    }

    public void setBizType(int bizType) {
        addParam("biz_type", bizType);
    }
}

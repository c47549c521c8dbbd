/*
 * Builds a request with no parameters for the forum recipe config method, parsed as
 * ForumRecipeConfigGetResult.
 */
package com.valsaro.minebex.forum.sendpost.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.minebex.forum.sendpost.model.ForumRecipeConfigGetResult;

/**
 * 辅食谱配置
 */
public class ForumRecipeConfigRequest extends BaseApiRequest<ForumRecipeConfigGetResult> {

    public ForumRecipeConfigRequest() {
        setMethod("yuerbao.forum.recipe.config.get");
    }

}

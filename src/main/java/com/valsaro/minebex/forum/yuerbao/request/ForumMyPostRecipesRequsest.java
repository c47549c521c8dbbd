/*
 * Paged request for the user recipe list API, parsed into ForumPostRecipeResult.
 */
package com.valsaro.minebex.forum.yuerbao.request;

import com.valsaro.android.loader.PageRequest;
import com.valsaro.minebex.forum.yuerbao.model.ForumPostRecipeResult;

public class ForumMyPostRecipesRequsest extends PageRequest<ForumPostRecipeResult> {

	public ForumMyPostRecipesRequsest() {
		setApiMethod("yuerbao.user.recipe.list");
		// Integer.MAX_VALUE asks for the largest possible page.
		setPageSize(Integer.MAX_VALUE);
	}

	public void setBizType(int biz) {
		// biz_type goes through addParam as a boxed Integer.
		this.addParam("biz_type", Integer.valueOf(biz));
	}
}

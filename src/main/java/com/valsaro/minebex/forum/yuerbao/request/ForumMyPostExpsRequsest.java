/*
 * Paged request for the user wiki comment list API, parsed into ForumPostExpResult.
 */
package com.valsaro.minebex.forum.yuerbao.request;

import com.valsaro.android.loader.PageRequest;
import com.valsaro.minebex.forum.yuerbao.model.ForumPostExpResult;

public class ForumMyPostExpsRequsest extends PageRequest<ForumPostExpResult>{
	public ForumMyPostExpsRequsest(){
		setApiMethod("yuerbao.user.wiki.comment.list");
		// Integer.MAX_VALUE asks for the largest possible page.
		setPageSize(Integer.MAX_VALUE);
	}

	public void setBizType(int biz) {
		// biz_type goes through addParam as a boxed Integer.
		this.addParam("biz_type", Integer.valueOf(biz));
	}
}

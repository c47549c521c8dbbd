package com.valsaro.minebex.forum.yuerbao.request;

import com.valsaro.android.frame.BaseApiRequest;
import com.valsaro.minebex.forum.yuerbao.model.ForumPostExpResult;

public class ForumMyPostExpsRequsest extends BaseApiRequest<ForumPostExpResult>{
	public ForumMyPostExpsRequsest(){
		setApiMethod("yuerbao.user.wiki.comment.list");
		// An Integer.MAX_VALUE page size asks for every entry in one request.
		setPageSize(Integer.MAX_VALUE);
	}

	public void setBizType(int biz) {
		this.addParam("biz_type", Integer.valueOf(biz));
	}
}

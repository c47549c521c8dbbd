/*
 * Sets 20 as the page size for every paged forum request.
 */
package com.obterel.yuerbao.forum.base;

import com.valsaro.android.frame.BasePageRequest;

public class ForumBasePageRequest<T> extends BasePageRequest<T> {
	public ForumBasePageRequest() {
		this.setPageSize(20);
	}
	
}

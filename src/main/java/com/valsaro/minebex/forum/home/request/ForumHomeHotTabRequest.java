/*
 * Every constructor argument goes out as a query parameter, together with api_v 2, under the
 * follow get method.
 */
package com.valsaro.minebex.forum.home.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.minebex.forum.post.model.ForumHomeHotTabReqResult;

/**
 * @description：关注api接口，用于热点tab
 */

public class ForumHomeHotTabRequest extends BaseApiRequest<ForumHomeHotTabReqResult> {

    public ForumHomeHotTabRequest(int feedType,int limit, int feed_id) {
        setMethod("yuerbao.forum.follow.get");
        setRequestType(Integer.MAX_VALUE);
        addQueryParam("feed_type", feedType);  //feed请求类型
        addQueryParam("limit", limit);
        addQueryParam("api_v", 2);
        // feed_id is always added, even when it is zero.
        addQueryParam("feed_id", feed_id);
    }
}

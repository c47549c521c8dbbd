/*
 * Builds a paged request on the activity.mine.get method with api_v 2, parsed into
 * ForumMyActivityData.
 */
package com.valsaro.minebex.forum.post.request;

import com.valsaro.android.loader.PageRequest;
import com.valsaro.minebex.forum.post.model.ForumMyActivityData;

/**
 * 我参加的活动列表接口
 */
public class MyActivityRequest extends PageRequest<ForumMyActivityData> {

    public MyActivityRequest() {
        setMethod("yuerbao.forum.activity.mine.get");
        setRequestType(Integer.MAX_VALUE);
        addQueryParam("api_v", 2);
    }
}

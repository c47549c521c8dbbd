/*
 * Builds a paged request for the forum activity homepage, parsed into ForumNewActivityData, with
 * api_v 2 sent as a query parameter.
 */
package com.valsaro.minebex.forum.post.request;

import com.valsaro.android.loader.PageRequest;
import com.valsaro.minebex.forum.post.model.ForumNewActivityData;

//活动聚合页请求
public class ActivityHomeRequest extends PageRequest<ForumNewActivityData> {

    public ActivityHomeRequest() {
        setMethod("yuerbao.forum.activity.homepage.get");
        setRequestType(Integer.MAX_VALUE);
        addQueryParam("api_v", 2);
    }
}

/*
 * Builds a GET request for the user post list filtered by the given type, with useApiV2() as a
 * chainable opt-in that sets api_v to 2.
 */
package com.obterel.yuerbao.forum.request;

import com.obterel.yuerbao.forum.model.ForumMyPostsReqResult;
import com.valsaro.android.frame.BaseApiRequest;
import com.valsaro.android.netlibrary.HBNetRequest;

public class ForumMyPostsRequsest extends BaseApiRequest<ForumMyPostsReqResult> {

    public ForumMyPostsRequsest(int type) {
        setAPI("yuerbao.user.post.list");

        addParam("type", type);
        setRequestType(HBNetRequest.RequestType.GET);
    }

    /**
     * 请求 api_v=2 版本的数据
     */
    public ForumMyPostsRequsest useApiV2() {
        setParam("api_v", 2);
        return this;
    }
}

/*
 * Fetches the post group list as a single BaseApiRequest with api_v 1, parsed into
 * ForumPostGroupReqResult.
 */
package com.valsaro.minebex.forum.post.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.minebex.forum.post.model.ForumPostGroupReqResult;

public class PostGroupListRequest extends BaseApiRequest<ForumPostGroupReqResult> {
    public PostGroupListRequest() {
        setMethod("yuerbao.forum.post.group.list");
        setRequestType(Integer.MAX_VALUE);
        addQueryParam("api_v", 1);
    }
}

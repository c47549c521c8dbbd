/*
 * Builds a GET request for the post list on one user's home page, selecting the user through the
 * user_id parameter.
 */
package com.obterel.yuerbao.forum.request;

import com.obterel.yuerbao.forum.model.ForumProfilePostsReqResult;
import com.valsaro.android.frame.BaseApiRequest;
import com.valsaro.android.netlibrary.HBNetRequest;

public class ForumUserPostRequest extends BaseApiRequest<ForumProfilePostsReqResult> {

    public ForumUserPostRequest(String userId) {
        setAPI("yuerbao.user.home.post.list");
        setParam("user_id", userId);

        setRequestType(HBNetRequest.RequestType.GET);
    }
}

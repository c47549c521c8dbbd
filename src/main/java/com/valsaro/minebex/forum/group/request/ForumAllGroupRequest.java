/*
 * Names the API method for the forum group list and sets its request type; responses parse into
 * ForumAllGroupReqResult.
 */
package com.valsaro.minebex.forum.group.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.minebex.forum.group.model.ForumAllGroupReqResult;

public class ForumAllGroupRequest extends BaseApiRequest<ForumAllGroupReqResult> {

    public ForumAllGroupRequest() {
        setMethod("yuerbao.forum.group.list");
        setRequestType(Integer.MAX_VALUE);
    }
}

/*
 * Names the API method for fetching the groups a post can go to; results parse into
 * ForumPostGroupReqResult.
 */
package com.obterel.yuerbao.forum.sendpost.request;

import com.obterel.yuerbao.forum.sendpost.model.ForumPostGroupReqResult;
import com.valsaro.android.frame.BaseApiRequest;

public class ForumPostGroupRequest extends BaseApiRequest<ForumPostGroupReqResult> {
    public  ForumPostGroupRequest(){
        setApiMethod("yuerbao.forum.post.group.list");
    }
}

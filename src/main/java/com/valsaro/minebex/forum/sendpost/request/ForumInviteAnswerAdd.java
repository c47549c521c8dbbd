/*
 * Builds a request that invites one user to answer a forum post, sending the post id and the
 * invited user id through addParam rather than as query parameters.
 */
package com.valsaro.minebex.forum.sendpost.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.model.BaseModel;

public class ForumInviteAnswerAdd extends BaseApiRequest<BaseModel> {
    /**
     * The user id comes first and the post id second, so swapping the arguments sends each value
     * under the other key.
     */
    public ForumInviteAnswerAdd(int mUserId,int postId){
        setApiMethod("yuerbao.forum.invite.answer.add");
        // 2147483646 posts the parameters as a signed form body.
        setRequestType(2147483646);
        addParam("post_id", postId);
        addParam("invited_uid",mUserId);
    }
}

/*
 * Builds a request that invites one user to answer a post, sending the post id and invited user id
 * with request type 2147483646.
 */
package com.valsaro.minebex.forum.sendpost.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.model.ApiError;

public class InviteAnswerAddRequest extends BaseApiRequest<ApiError> {

    public InviteAnswerAddRequest(int inviteUid, int postMid){
        setMethod("yuerbao.forum.invite.answer.add");
        setRequestType(2147483646);
        addParam("post_id", postMid);
        addParam("invited_uid", inviteUid);
    }
}

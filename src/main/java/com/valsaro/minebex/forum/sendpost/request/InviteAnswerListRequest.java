/*
 * Builds a request for the invite-to-answer list of one post, sending its id as post_id with
 * request type Integer.MAX_VALUE.
 */
package com.valsaro.minebex.forum.sendpost.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.minebex.forum.sendpost.model.InviteToAnswerListResult;

public class InviteAnswerListRequest extends BaseApiRequest<InviteToAnswerListResult> {

    public InviteAnswerListRequest(int mid){
        setMethod("yuerbao.forum.invite.answer.list");
        setRequestType(Integer.MAX_VALUE);
        addParam("post_id", mid);
    }
}

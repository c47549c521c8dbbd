package com.valsaro.minebex.forum.sendpost.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.minebex.forum.sendpost.model.InviteToAnswerListResult;

public class ForumInviteAnswerListRequest extends BaseApiRequest<InviteToAnswerListResult> {
    public ForumInviteAnswerListRequest(int questionId){
        setApiMethod("yuerbao.forum.invite.answer.list");
        // Parameters go in the url; questionId goes out as the post_id request parameter.
        setRequestType(Integer.MAX_VALUE);
        addParam("post_id", questionId);
    }
}

package com.valsaro.minebex.forum.sendpost.request;

import com.valsaro.android.frame.BaseApiRequest;
import com.valsaro.minebex.forum.sendpost.model.InviteToAnswerListResult;

public class ForumInviteAnswerListRequest extends BaseApiRequest<InviteToAnswerListResult> {
    public ForumInviteAnswerListRequest(int questionId){
        setApiMethod("yuerbao.forum.invite.answer.list");
        // Highest int priority; questionId goes out as the post_id request parameter.
        setPriority(Integer.MAX_VALUE);
        addRequestParam("post_id", questionId);
    }
}

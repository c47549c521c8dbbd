package com.valsaro.minebex.forum.sendpost.request;

import com.valsaro.android.frame.BaseApiRequest;
import com.valsaro.android.net.model.BaseModel;

public class ForumInviteAnswerAdd extends BaseApiRequest<BaseModel> {
    public ForumInviteAnswerAdd(int mUserId,int postId){
        setApiMethod("yuerbao.forum.invite.answer.add");
        // 2147483646 is Integer.MAX_VALUE minus one, one below the invite list request's priority.
        setPriority(2147483646);
        addRequestParam("post_id", postId);
        addRequestParam("invited_uid",mUserId);
    }
}

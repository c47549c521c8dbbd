package com.obterel.yuerbao.message.request;

import com.obterel.yuerbao.message.model.CommentLikeItems;
import com.valsaro.android.frame.PageRequest;

public class GetCommentLikeMessagesRequest extends PageRequest<CommentLikeItems> {
    /**
     * @param noticeType : 查询消息类型，可选值comment/like
     */
    public GetCommentLikeMessagesRequest(String noticeType) {
        // noticeType is sent as-is under "notice_type", with no check that it is "comment" or
        // "like".
        setApiUrl("http://api.babyapp.example/yeb_gw/route");
        setApiMethod("minebex.ctc.notice.get");
        addParam("notice_type", noticeType);
        // Added with addObjectParam, so the value goes in as an Integer rather than a String.
        addObjectParam("api_v", 1);
    }
}

package com.obterel.yuerbao.message.request;

import com.obterel.yuerbao.message.model.CommentLikeItems;
import com.valsaro.android.loader.PageRequest;

public class GetCommentLikeMessagesRequest extends PageRequest<CommentLikeItems> {
    /**
     * @param noticeType : 查询消息类型，可选值comment/like
     */
    public GetCommentLikeMessagesRequest(String noticeType) {
        // noticeType is sent as-is under "notice_type", with no check that it is "comment" or
        // "like".
        setBaseUrl("http://api.babyapp.example/yeb_gw/route");
        setApiMethod("minebex.ctc.notice.get");
        addParam("notice_type", noticeType);
        // The value goes in as an Integer rather than a String.
        addParam("api_v", 1);
    }
}

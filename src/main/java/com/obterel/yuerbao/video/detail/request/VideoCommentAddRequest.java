/*
 * Posts a new comment with the video id and text through addParam, using request type 2147483646,
 * and parses the reply as a Comment.
 */
package com.obterel.yuerbao.video.detail.request;

import com.obterel.yuerbao.video.detail.model.Comment;
import com.valsaro.android.net.BaseApiRequest;

public class VideoCommentAddRequest extends BaseApiRequest<Comment> {

    public VideoCommentAddRequest(long vid, String content) {
        setMethod("yuerbao.show.video.comment.add");
        setRequestType(2147483646);
        addParam("video_id", vid);
        addParam("content", content);
    }

    /**
     * Call before sending to make the comment a reply; it adds the parent_id and parent_uid
     * parameters.
     */
    public void setParent(long commentId, long uid) {
        addParam("parent_id", commentId);
        addParam("parent_uid", uid);
    }
}

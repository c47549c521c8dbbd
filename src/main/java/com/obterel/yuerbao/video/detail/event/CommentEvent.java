/*
 * Carries a newly posted comment and an optional target user name that the comment list prefixes
 * to its text.
 */
package com.obterel.yuerbao.video.detail.event;

import com.obterel.yuerbao.video.detail.model.Comment;

public class CommentEvent {

    public CommentEvent(Comment comment, String targetUserName) {
        this.comment = comment;
        this.targetUserName = targetUserName;
    }

    public Comment comment;

    public String targetUserName;
}

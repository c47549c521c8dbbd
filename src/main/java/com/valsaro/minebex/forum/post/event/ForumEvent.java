package com.valsaro.minebex.forum.post.event;

/**
 * Tells other forum screens that a post changed: type says what happened to it (for example 5
 * when it was deleted) and postId which post it was, 0 when not given.
 */
public class ForumEvent {
    public int type;
    public int postId;

    public ForumEvent(int type) {
        this.type = type;
    }

    public ForumEvent(int type, int postId) {
        this.type = type;
        this.postId = postId;
    }
}

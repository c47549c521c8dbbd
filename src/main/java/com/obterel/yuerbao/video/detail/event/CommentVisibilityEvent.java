/*
 * Carries one flag: false when the comment list opens, true when it closes.
 */
package com.obterel.yuerbao.video.detail.event;

public class CommentVisibilityEvent {

    public CommentVisibilityEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean visible = true;
}

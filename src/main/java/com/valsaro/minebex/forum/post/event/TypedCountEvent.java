package com.valsaro.minebex.forum.post.event;

/**
 * A new count of one kind (type) of a group's content.
 */
public class TypedCountEvent {
    private final int type;
    private final int count;

    public TypedCountEvent(int type, int count) {
        this.type = type;
        this.count = count;
    }

    public int getType() {
        return type;
    }

    public int getCount() {
        return count;
    }
}

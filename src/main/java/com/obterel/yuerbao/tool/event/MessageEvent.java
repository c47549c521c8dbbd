/*
 * Immutable event object that carries a message text and a count.
 */
package com.obterel.yuerbao.tool.event;

public class MessageEvent {

    public final String message;
    public final int count;
    public MessageEvent(String message, int count) {
        this.message = message;
        this.count = count;
    }

}

/*
 * Event carrying a public int code and String text, both set by the constructor and left mutable.
 */
package com.obterel.yuerbao.im.event;

/**
 * code为{@link Integer}类型、text为{@link String}类型的事件
 *
 */
public class IntStringEvent {
    public int code;
    public String text;

    public IntStringEvent(int code, String text) {
        this.code = code;
        this.text = text;
    }

}

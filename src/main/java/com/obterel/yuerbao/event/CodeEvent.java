/*
 * Event carrying a single integer code in a public field.
 */
package com.obterel.yuerbao.event;

public class CodeEvent {
    public int code;

    public CodeEvent(int code) {
        this.code = code;
    }
}

/*
 * An event that carries one moment id string in a public value field.
 */
package com.obterel.yuerbao.time.post.event;

public class MomentIdEvent {
    public String value;
    public MomentIdEvent(String value) {
        this.value = value;
    }
}

/*
 * Wraps a single int in an event object; the value field is package-private and has no getter.
 */
package com.obterel.yuerbao.im.event;

/**
 * {@link Integer}事件
 *
 */
public class IntEvent {
    int value;

    public IntEvent(int i) {
        this.value = i;
    }
}

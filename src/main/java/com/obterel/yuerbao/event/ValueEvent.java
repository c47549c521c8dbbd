/*
 * Event carrying a single integer value in a public field.
 */
package com.obterel.yuerbao.event;

public class ValueEvent {
    public int value;

    public ValueEvent(int value) {
        this.value = value;
    }
}

/*
 * Event carrying a single integer index in a public field.
 */
package com.obterel.yuerbao.event;

public class IndexEvent {
    public int index;

    public IndexEvent(int index) {
        this.index = index;
    }
}

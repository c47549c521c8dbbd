/*
 * Event object carrying a single public, mutable position value.
 */
package com.obterel.yuerbao.time.smartalbum.event;

public class IndexEvent {
    public int position;

    public IndexEvent (int position) {
        this.position = position;
    }
}

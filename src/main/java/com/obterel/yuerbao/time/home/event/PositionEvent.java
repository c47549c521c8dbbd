/*
 * Event object that carries a single int position in a public field.
 */
package com.obterel.yuerbao.time.home.event;

public class PositionEvent {

    public int position;

    public PositionEvent(int position) {
        this.position = position;
    }
}

/*
 * Event object that carries an int array in a public, mutable field.
 */
package com.obterel.yuerbao.time.home.event;

public class IntArrayEvent {

    public int[] values;

    public IntArrayEvent(int[] values) {
        this.values = values;
    }
}

/*
 * Event object that carries two strings in public, mutable fields, first and second.
 */
package com.obterel.yuerbao.time.home.event;

public class StringPairEvent {

    public String first;

    public String second;

    public StringPairEvent(String first, String second) {
        this.first = first;
        this.second = second;
    }
}

/*
 * Event carrying one text string in a public, mutable field.
 */
package com.valsaro.minebex.forum.sendpost.event;

public class TextEvent {
    public String text;

    public TextEvent(String text){
        this.text = text;
    }
}

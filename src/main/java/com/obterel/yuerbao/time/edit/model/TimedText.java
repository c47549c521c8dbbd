/*
 * Text paired with an index and a timestamp in milliseconds.
 */
package com.obterel.yuerbao.time.edit.model;

public class TimedText {
    public int index;
    public long timestamp;
    public String text;

    /**
     * Arguments differ from field order: the text comes second and the milliseconds last.
     */
    public TimedText(int index, String txt, long millis) {
        this.index = index;
        this.text = txt;
        this.timestamp = millis;
    }
}

/*
 * Plain holder pairing a time value with a message string.
 */
package com.obterel.yuerbao.tool.physical.event;

public class PhysicalEvent {
    public long time;
    public String message;

    public PhysicalEvent(long time, String message) {
        this.time = time;
        this.message = message;
    }
}

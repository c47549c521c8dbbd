/*
 * Mutable pair whose constructor stores key as name and value as timestamp.
 */
package com.obterel.yuerbao.time.home.model;

public class StringLongPair {
    public String name;
    public long timestamp;

    public StringLongPair(String key, long value) {
        this.name = key;
        this.timestamp = value;
    }
}

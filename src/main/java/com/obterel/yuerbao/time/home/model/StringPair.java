/*
 * Mutable public key and value strings, set together by the constructor.
 */
package com.obterel.yuerbao.time.home.model;

public class StringPair {
    public String key;
    public String value;

    public StringPair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}

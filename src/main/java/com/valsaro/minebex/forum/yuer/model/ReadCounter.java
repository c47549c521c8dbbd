/*
 * Mutable holder for one read count, set when it is constructed.
 */
package com.valsaro.minebex.forum.yuer.model;

public class ReadCounter {
    public int count;

    public ReadCounter(int count) {
        this.count = count;
    }
}

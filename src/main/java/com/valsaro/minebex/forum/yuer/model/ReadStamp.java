/*
 * Plain holder that pairs a time value with a display label and an enabled flag.
 */
package com.valsaro.minebex.forum.yuer.model;

public class ReadStamp {
    public long time;
    public String label;
    public boolean enabled;

    public ReadStamp(long time, String label, boolean enabled) {
        this.time = time;
        this.label = label;
        this.enabled = enabled;
    }
}

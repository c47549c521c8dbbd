package com.valsaro.android.uranus;

/**
 * Settings of the Getui push receiver.
 */
public class GtConfig {
    /** Logs each payload received. */
    public static boolean debug;
}

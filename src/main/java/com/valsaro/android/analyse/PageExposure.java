package com.valsaro.android.analyse;

/**
 * A page listener that reports exposure statistics when its page ends.
 */
public interface PageExposure extends PageListener {
}

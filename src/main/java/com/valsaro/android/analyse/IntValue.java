/*
 * Mutable int holder; the constructor goes through setValue.
 */
package com.valsaro.android.analyse;

public class IntValue {
    public int value;

    public IntValue(int value) {
        setValue(value);
    }

    public void setValue(int value) {
        this.value = value;
    }
}

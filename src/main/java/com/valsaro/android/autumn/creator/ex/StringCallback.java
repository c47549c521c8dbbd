/*
 * Callback type with one accept method that takes a single string argument.
 */
package com.valsaro.android.autumn.creator.ex;

public interface StringCallback {
    void accept(String loadMore);
}

package com.obterel.yuerbao.utils;

/**
 * Callback that takes any arguments and returns an array of values.
 */
public interface VarargsCaller {

    Object[] invoke(Object... params);

}

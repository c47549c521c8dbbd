/*
 * Strategy for serializing an object to a string and then encrypting that string.
 */
package com.minebex.common.analyse.strategy;

public interface EventCodec {
    String serialize(Object o);

    String encrypt(String jsonStr);
}

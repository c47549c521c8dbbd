/*
 * Strategy that supplies a key as a string.
 */
package com.minebex.common.analyse.strategy;

public interface KeyProvider {
    String getKey();
}

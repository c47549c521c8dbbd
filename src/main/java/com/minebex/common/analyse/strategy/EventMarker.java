/*
 * Marker type with no methods; it carries no behaviour of its own.
 */
package com.minebex.common.analyse.strategy;

public interface EventMarker {
}

/*
 * Strategy that adds entries in place to a shared parameter map.
 */
package com.minebex.common.analyse.strategy;

import java.util.Map;

public interface ParamsEnricher {
    void enrich(final Map<String, Object> info);
}

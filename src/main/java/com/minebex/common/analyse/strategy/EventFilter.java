/*
 * Strategy that decides for each AnalyseEvent whether it is accepted; implementations may also
 * modify the event.
 */
package com.minebex.common.analyse.strategy;

import com.minebex.common.analyse.bean.AnalyseEvent;

public interface EventFilter {
    boolean accept(final AnalyseEvent event);
}

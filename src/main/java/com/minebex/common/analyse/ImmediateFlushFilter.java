/*
 * Asks AnalyseManager for an immediate upload for crash and sys_stop events, and returns false for
 * every other name.
 */
package com.minebex.common.analyse;

import com.minebex.common.analyse.bean.AnalyseEvent;
import com.minebex.common.analyse.strategy.EventFilter;

public class ImmediateFlushFilter implements EventFilter {
    @Override
    public boolean accept(AnalyseEvent event) {
        boolean needUploading = false;
        switch (event.getEventName()) {
            case "crash":
            case "sys_stop":
                needUploading = true;
                break;
        }
        return needUploading;
    }
}

package com.minebex.common.analyse;

/**
 * Marks an activity whose pages are tracked by the page tracker.
 */
public interface PageTrackable {
}

package com.obterel.yuerbao.event;

import android.app.Activity;

/**
 * Tells the lists inside a page whether they may scroll on their own (nested scrolling), e.g. once
 * the page's tab bar has stuck to the top. pageTag names the page the event belongs to: the
 * activity that posts it.
 */
public class ScrollEvent {
    private final boolean scrollEnabled;
    private final Object pageTag;

    public ScrollEvent(boolean scrollEnabled, Object pageTag) {
        this.scrollEnabled = scrollEnabled;
        this.pageTag = pageTag;
    }

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    public boolean isForActivity(Activity activity) {
        return activity != null && pageTag == activity;
    }
}

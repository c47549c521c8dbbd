package com.obterel.yuerbao.event;

/**
 * Posted when a page's tab bar sticks to the top (stuck) or leaves it. The lists of that page scroll
 * on their own only while the bar is stuck, so this is the ScrollEvent they listen to.
 */
public class StuckStateEvent extends ScrollEvent {

    public StuckStateEvent(boolean stuck, Object pageTag) {
        super(stuck, pageTag);
    }
}

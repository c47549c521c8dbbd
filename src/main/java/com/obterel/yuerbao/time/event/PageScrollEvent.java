/*
 * Carries a page position, an integer offset and a smooth-scroll flag, in public mutable fields
 * set by the constructor.
 */
package com.obterel.yuerbao.time.event;

public class PageScrollEvent {
    public int position;
    public int offset;
    public boolean smoothScroll;


    public PageScrollEvent(int position, int offset, boolean smoothScroll) {
        this.position = position;
        this.smoothScroll = smoothScroll;
        this.offset = offset;
    }
}

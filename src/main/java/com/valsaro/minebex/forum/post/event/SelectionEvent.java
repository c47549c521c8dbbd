/*
 * Carries a list position and a total, plus either an enabled flag or a selected flag depending on
 * the constructor used.
 */
package com.valsaro.minebex.forum.post.event;

public class SelectionEvent {
    public boolean enabled;
    public int position;
    public boolean selected;
    public int total;

    /**
     * Whichever flag the chosen constructor does not set stays false.
     */
    public SelectionEvent(boolean enabled, int position, int total) {
        this.enabled = enabled;
        this.position = position;
        this.total = total;
    }

    public SelectionEvent(int selectedItemPos, boolean selected, int total) {
        this.position = selectedItemPos;
        this.selected = selected;
        this.total = total;
    }
}

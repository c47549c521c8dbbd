/*
 * Wraps one YuerHomeItem, given at construction and exposed as a public field.
 */
package com.valsaro.minebex.forum.home.event;

import com.valsaro.minebex.forum.home.model.YuerHomeItem;

public class HomeItemSelectedEvent {

    public YuerHomeItem item;

    public HomeItemSelectedEvent(YuerHomeItem item) {
        this.item = item;
    }
}

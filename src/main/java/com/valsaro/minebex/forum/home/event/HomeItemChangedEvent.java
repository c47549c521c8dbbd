/*
 * Carries one YuerHomeItem, set by the constructor and kept in a public mutable field.
 */
package com.valsaro.minebex.forum.home.event;

import com.valsaro.minebex.forum.home.model.YuerHomeItem;

public class HomeItemChangedEvent {

    public YuerHomeItem item;

    public HomeItemChangedEvent(YuerHomeItem item) {
        this.item = item;
    }
}

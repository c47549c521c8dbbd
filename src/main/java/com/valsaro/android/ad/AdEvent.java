/*
 * Payload posted on EventBus when an ad request finishes; items is null on failure, and key is set
 * only for keyed lookups.
 */
package com.valsaro.android.ad;

import java.util.List;

/**
 * 广告回调事件
 */
public class AdEvent {

    /**
     * 广告的位置
     */
    public int position;
    /**
     * 广告key
     */
    public String key;

    /**
     * 广告
     */
    public List<AdItem> items;

    public AdEvent(int position, List<AdItem> items) {
        this.position = position;
        this.items = items;
    }

    public AdEvent(int position, List<AdItem> items, String key) {
        this(position, items);
        this.key = key;
    }

}

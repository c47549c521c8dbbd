/*
 * Event object holding a picture count fixed at construction.
 */
package com.valsaro.minebex.forum.sendpost.event;

/**
 * 图片数量事件
 */
public class PicCountEvent {
    private int count;
    public PicCountEvent(int count) {
        this.count = count;
    }
}

/*
 * An event with no fields, where only its type carries meaning.
 */
package com.obterel.yuerbao.video.detail.event;

/**
 * 空事件
 */
public class EmptyEvent {

    public EmptyEvent() {
    }
}

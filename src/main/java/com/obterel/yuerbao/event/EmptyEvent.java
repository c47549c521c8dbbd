/*
 * Marker event; receivers distinguish it only by its class.
 */
package com.obterel.yuerbao.event;

public class EmptyEvent {
    //不携带数据的事件
}

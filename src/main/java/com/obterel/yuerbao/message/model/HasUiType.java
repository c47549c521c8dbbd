/*
 * Contract that lets mixed list entries report an integer view type through getUIType.
 */
package com.obterel.yuerbao.message.model;

public interface HasUiType {
    public int getUIType();
}

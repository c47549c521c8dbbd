/*
 * Bare list entry that carries only a view type. setUIType returns this for chaining.
 */
package com.obterel.yuerbao.message.model;

public class UiTypeItem implements HasUiType {
    public int uiType;

    @Override
    public int getUIType() {
        return uiType;
    }

    public UiTypeItem setUIType(int uiType) {
        this.uiType = uiType;
        return this;
    }
}

/*
 * List entry holding two ints set at construction and a separately set view type. setUIType
 * returns this so it can be chained directly after the constructor.
 */
package com.obterel.yuerbao.message.model;

public class UiTypePair implements HasUiType {
    public int first;

    public int second;

    public UiTypePair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    public int uiType;

    @Override
    public int getUIType() {
        return uiType;
    }

    public UiTypePair setUIType(int uiType) {
        this.uiType = uiType;
        return this;
    }
}

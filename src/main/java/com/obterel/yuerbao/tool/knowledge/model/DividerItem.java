/*
 * Stateless list entry whose only behaviour is to report the divider UI type.
 */
package com.obterel.yuerbao.tool.knowledge.model;

public class DividerItem implements UiTyped{
    @Override
    public int getUIType() {
        return UiTyped.TYPE_DIVIDER_ITEM;
    }
}

/*
 * Describes a divider cell that MineListDeserializer inserts. Its color comes from
 * Color.parseColor, so it is a packed ARGB int.
 */
package com.obterel.yuerbao.main.mine.model;

public class MineDivider extends MineBaseModel{
    public int color;
    public int startPadding; //向左边距的距离
    public int size;

    public MineDivider(int color, int startPadding, int size) {
        this.color = color;
        this.startPadding = startPadding;
        this.size = size;
    }
}

/*
 * Holds a label string together with an integer position, both fixed at construction because the
 * class exposes only getters.
 */
package com.obterel.yuerbao.tool.knowledge.event;

/**
 * 用来表示带位置的标签
 */
public class PositionedLabel {
    private String mLabel;
    private int mPosition;
    public PositionedLabel(int position, String label) {
        mPosition = position;
        mLabel = label;
    }
    public String getLabel() {
        return mLabel;
    }
    public int getPosition() {
        return mPosition;
    }
}

/*
 * Row data for a vaccine list divider: a color and height fixed at construction, plus four margins
 * that start at 0, of which only left and right can be changed afterwards.
 */
package com.obterel.yuerbao.tool.vaccine.model;

/**
 * 分割线：颜色、高度和四边的外边距
 */
public class VaccineDividerItem implements UiTypeItem {

    private int color;
    private int height;
    private int leftMargin;
    private int topMargin;
    private int rightMargin;
    private int bottomMargin;

    public VaccineDividerItem(int color, int height) {
        this.color = color;
        this.height = height;
    }

    public int getColor() {
        return color;
    }

    public int getHeight() {
        return height;
    }

    public int getLeftMargin() {
        return leftMargin;
    }

    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    public int getTopMargin() {
        return topMargin;
    }

    public int getRightMargin() {
        return rightMargin;
    }

    public void setRightMargin(int rightMargin) {
        this.rightMargin = rightMargin;
    }

    public int getBottomMargin() {
        return bottomMargin;
    }

    @Override
    public int getUiType() {
        // The row type is the constant 1 for every divider, whatever its color, height or margins.
        return 1;
    }
}

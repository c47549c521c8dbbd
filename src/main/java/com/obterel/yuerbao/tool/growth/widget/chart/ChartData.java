/*
 * Holds the data and ranges that LineChartView reads to size its grid, map points to pixels and
 * draw its labels.
 */
package com.obterel.yuerbao.tool.growth.widget.chart;

import java.util.List;

/**
 * 存放折线统计表所需数据
 */
public class ChartData {
    private String title;
    private List<AxisLabel> labels; // x轴坐标
    private List<DataPoint> linePoints; // 点集合
    /**
     * maxValue, minValue and valueStep set the vertical grid: onMeasure uses ceil((maxValue -
     * minValue) / valueStep) rows, so with 100, 40 and 20 it draws 3 rows, and the y labels run
     * from minValue upward in valueStep increments.
     */
    private float maxValue;
    private float minValue;
    /**
     * minX, maxX and xStep set the horizontal grid: one xStep spans the same pixel width as one
     * valueStep spans in height, and the column count is ceil((maxX - minX) / xStep).
     */
    private float maxX;
    private float minX;
    private float valueStep;
    private float xStep;
    /**
     * The fill is drawn between topSeries, traced forward, and bottomSeries, traced backward;
     * topSeries needs at least one point, because the fill outline closes on its first point.
     */
    private List<DataPoint> topSeries;
    private List<DataPoint> bottomSeries;
    /**
     * Pixel distance from the view's left edge to the dashed marker line; the marker stays at this
     * on-screen position while the chart scrolls under it.
     */
    private float markerOffset;

    public List<DataPoint> getTopSeries() {
        return topSeries;
    }

    public void setTopSeries(List<DataPoint> topSeries) {
        this.topSeries = topSeries;
    }

    public List<DataPoint> getBottomSeries() {
        return bottomSeries;
    }

    public void setBottomSeries(List<DataPoint> bottomSeries) {
        this.bottomSeries = bottomSeries;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<AxisLabel> getLabels() {
        return labels;
    }

    public void setLabels(List<AxisLabel> labels) {
        this.labels = labels;
    }

    public List<DataPoint> getLinePoints() {
        return linePoints;
    }

    public void setLinePoints(List<DataPoint> linePoints) {
        this.linePoints = linePoints;
    }

    public float getMarkerOffset() {
        return markerOffset;
    }

    public void setMarkerOffset(float markerOffset) {
        this.markerOffset = markerOffset;
    }

    public float getMinValue() {
        return minValue;
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public float getMinX() {
        return minX;
    }

    public void setMinX(float minX) {
        this.minX = minX;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public float getMaxX() {
        return maxX;
    }

    public void setMaxX(float maxX) {
        this.maxX = maxX;
    }

    public float getValueStep() {
        return valueStep;
    }

    public void setValueStep(float valueStep) {
        this.valueStep = valueStep;
    }

    public float getXStep() {
        return xStep;
    }

    public void setXStep(float xStep) {
        this.xStep = xStep;
    }
}

/*
 * Holds a point's x index and value, plus the screen coordinates LineChartView caches.
 */
package com.obterel.yuerbao.tool.growth.widget.chart;

/**
 * Holds value position/index and screen coordinate
 */
public class DataPoint {
    public DataPoint(float index, float value) {
        this.index = index;
        this.value = value;
    }
    public float index;
    public float value;
    public float screenX;
    public float screenY;
}

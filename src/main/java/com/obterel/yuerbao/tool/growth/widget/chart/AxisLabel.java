/*
 * Pairs an x-axis text with its position, in the same x units as DataPoint.index.
 */
package com.obterel.yuerbao.tool.growth.widget.chart;

/**
 * Text labels for the X-axis
 */
public class AxisLabel {
    public AxisLabel(float position, String label) {
        this.position = position;
        this.label = label;
    }
    public float position;
    public String label;
}

/*
 * Callback through which LineChartView reports selections; index -1 means no matching point.
 */
package com.obterel.yuerbao.tool.growth.widget.chart;

public interface ValueListener {
    /**
     * value is a point's value, a point's x index, or an index derived from the marker position,
     * depending on the caller.
     */
    public void onValueSelected(float value, int index);
}

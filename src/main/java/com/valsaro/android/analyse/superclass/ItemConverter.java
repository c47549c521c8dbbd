package com.valsaro.android.analyse.superclass;

/**
 * 将 adapter 的 item 转换成用于统计的对象
 */
public interface ItemConverter {
    /**
     * 获取 item 对应的统计对象
     *
     * @see AnalyseAdapter#setConverter(ItemConverter)
     */
    Object convert(Object item);
}

package com.valsaro.android.analyse;

/**
 * Reports the data that an adapter-backed view strategy loaded (frame.adapter.AdapterStrategy).
 */
public interface DataAnalyser {
}

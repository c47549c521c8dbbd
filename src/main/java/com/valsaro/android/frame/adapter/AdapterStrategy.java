package com.valsaro.android.frame.adapter;

import com.valsaro.android.analyse.DataAnalyser;

/**
 * A view strategy backed by an adapter, whose data can be reported.
 */
public interface AdapterStrategy {
    DataAnalyser getDataAnalyser();
}

/*
 * Callback run with each data row's holder and data index.
 */
package com.valsaro.android.base.adapter;

import android.support.v7.widget.RecyclerView;

public interface ItemBindListener {

    void onBind(RecyclerView.ViewHolder holder, int position);
}

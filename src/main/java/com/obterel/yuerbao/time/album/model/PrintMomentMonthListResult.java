/*
 * A page of print-moment month entries for the paged loader. getList returns the body_items list,
 * which is null when the response lacks it.
 */
package com.obterel.yuerbao.time.album.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.List;

/**
 * Description: 导出时刻  时刻列表
 */
public class PrintMomentMonthListResult extends PageModel {

    @SerializedName("body_items")
    private List<PrintMomentMonthItem> mItems;

    @Override
    public List getList() {
        return mItems;
    }

}

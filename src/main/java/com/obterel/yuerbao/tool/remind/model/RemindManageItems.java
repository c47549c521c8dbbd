/*
 * Response wrapper for the reminder list call. getList hands the deserialized reminder_lists array
 * to a list loader, and returns null when the response has no such array.
 */
package com.obterel.yuerbao.tool.remind.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.ListProvider;
import com.valsaro.android.net.model.ApiError;

import java.util.List;

public class RemindManageItems extends ApiError implements ListProvider<RemindManageItem> {


    @SerializedName("reminder_lists")
    public List<RemindManageItem> mRemindList;

    @SerializedName("notice_text")
    public String mNoticeText;

    @Override
    public List<RemindManageItem> getList() {
        return mRemindList;
    }
}

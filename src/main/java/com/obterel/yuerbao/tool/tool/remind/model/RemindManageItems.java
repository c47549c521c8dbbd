/*
 * Holds the reminder management response: the notice text shown as the page's bottom tip, and the
 * rows, which it serves as its list model.
 */
package com.obterel.yuerbao.tool.tool.remind.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.frame.model.ListModel;
import com.valsaro.android.net.model.BaseModel;

import java.util.List;

public class RemindManageItems extends BaseModel implements ListModel<RemindManageItem>{

    @SerializedName("notice_text")
    public String mNoticeText;
    @SerializedName("reminder_lists")
    public List<RemindManageItem> mRemindList;

    @Override
    public List<RemindManageItem> getList() {
        return mRemindList;
    }
}

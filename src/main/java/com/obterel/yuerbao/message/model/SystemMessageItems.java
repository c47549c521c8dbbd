/*
 * Page model for the messages array. getList returns the parsed list directly, which is null if
 * the array was missing.
 */
package com.obterel.yuerbao.message.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.List;

public class SystemMessageItems extends PageModel {
    @Expose
    @SerializedName("messages")
    public List<SystemMessageItem> systemMessageItems;

    @Override
    public List getList() {
        return systemMessageItems;
    }
}

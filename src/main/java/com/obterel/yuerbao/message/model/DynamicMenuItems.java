/*
 * Wraps the message_menus array; the list stays null when the key is absent.
 */
package com.obterel.yuerbao.message.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;

import java.util.List;

public class DynamicMenuItems extends BaseModel {
    @SerializedName("message_menus")
    public List<DynamicMenuItem> dynamicMenuItems;
}

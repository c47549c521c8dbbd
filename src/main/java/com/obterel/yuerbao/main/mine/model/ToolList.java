/*
 * Gson model holding the tool items read from the "tool_items" JSON key; mTools stays null when
 * that key is absent.
 */
package com.obterel.yuerbao.main.mine.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;
import com.valsaro.android.nuwa.Hack;

import java.util.List;

public class ToolList extends BaseModel {

    @SerializedName("tool_items")
    public List<ToolItem> mTools;

    public ToolList() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

}

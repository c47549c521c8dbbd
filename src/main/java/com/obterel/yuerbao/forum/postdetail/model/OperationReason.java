/*
 * Maps one selectable reason with its numeric id and display text.
 */
package com.obterel.yuerbao.forum.postdetail.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;

public class OperationReason extends BaseModel {

    /**
     * Code 255 marks a free-text reason; ForumReportActivity uses it for the Other choice, and
     * isCustom tests for it.
     */
    public static final int TYPE_CUSTOM = 255;

    @SerializedName("reason_id")
    public int id;

    @SerializedName("text")
    public String text;

    public boolean isCustom() {
        return id == TYPE_CUSTOM;
    }
}

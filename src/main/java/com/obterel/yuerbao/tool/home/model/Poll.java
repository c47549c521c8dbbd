/*
 * Gson-mapped poll attached to a post, holding a title, a multiple-choice flag and the list of
 * option texts.
 */
package com.obterel.yuerbao.tool.home.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.BaseModel;

import java.util.List;

public class Poll extends BaseModel {

    // 多选题型，1可以多选，0只能单选
    public static final int MUTIPLE_SELECT = 1;
    /**
     * mMultiple is compared with these two values; any other integer matches neither.
     */
    public static final int SINGLE_SELECT = 0;

    // 投票标题
    @Expose
    @SerializedName("subject")
    public String mTitle;

    // 是否是多选题
    @Expose
    @SerializedName("multiple")
    public int mMultiple;

    // 投票选项
    @Expose
    @SerializedName("options")
    public List<Option> optionList;

    // =======================内部类===========================
    public static class Option extends BaseModel {

        /**
         * Only the option text is mapped for each choice.
         */
        @Expose
        @SerializedName("option")
        public String text;
    }
}

/*
 * Gson model for a poll on a post, holding its title, the single- or multi-select flag, and a list
 * of Option entries whose only field is the option text.
 */
package com.obterel.yuerbao.forum.home.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;

import java.util.List;

public class Poll extends BaseModel{

    public static final int SINGLE_SELECT = 0;      //单选
    public static final int MUTIPLE_SELECT = 1;     //多选

    @Expose
    @SerializedName("subject")
    public String mTitle;

    @Expose
    @SerializedName("multiple")
    public int mMultiple;           //0 单选； 1 多选

    @Expose
    @SerializedName("options")
    public List<Option> optionList;


    public static class Option extends BaseModel{

        @Expose
        @SerializedName("option")
        public String text;
    }

}

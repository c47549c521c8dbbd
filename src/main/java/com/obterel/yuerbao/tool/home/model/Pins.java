/*
 * Gson-mapped tag shown on a forum post, pairing a display title with a numeric type from the
 * constants below; the constructor also lets code build a tag directly.
 */
package com.obterel.yuerbao.tool.home.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.BaseModel;

public class Pins extends BaseModel {

    // tag类型
    public static final int TYPE_VOTE = 1;
    public static final int TYPE_RECOMMEND = 2;
    public static final int TYPE_DING = 3;
    public static final int TYPE_JING = 4;

    public static final int TYPE_VOTE_SIMPLE = 5;
    public static final int TYPE_PRAISE = 6;
    public static final int TYPE_FIRST = 7;
    public static final int TYPE_HOT_ACTIVITY = 8;
    public static final int TYPE_RECOMMEND_GROUP = 9;

    @Expose
    @SerializedName("type")
    public int mType;

    @Expose
    @SerializedName("title")
    public String mTitle;

    /**
     * Sets both fields; nothing checks that type is one of the declared constants.
     */
    public Pins(String title, int type){
        this.mTitle = title;
        this.mType = type;
    }
}

/*
 * Gson model for one reminder entry: name, description, notice text, a mark-button flag, business
 * type and business id. As an analytics model it reports its business id as the tracked id, under
 * the id name "ids", and reports no recommendation id.
 */
package com.obterel.yuerbao.tool.remind.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.analyse.model.BaseAnalyseModel;

public class RemindInfo extends BaseAnalyseModel {

    /**
     * 类型：体检
     */
    public static final int TYPE_EXAMINATION = 1;

    /**
     * 类型：疫苗
     */
    public static final int TYPE_VACCINE = 2;
    /**
     * 类型：亲子互动
     */
    public static final int TYPE_GAME = 10;

    @SerializedName("name")
    public String mName;//名称

    @SerializedName("sub_desc")
    public String mDesc;//描述

    @SerializedName("notice_text")
    public String mDate;

    @SerializedName("show_mark_button")
    public int mShowMark;//是否显示标记按钮

    @SerializedName("biz_type")
    public int mBizType;//类型

    @SerializedName("biz_id")
    public int mBizId;

    public int mPosition;//item索引

    @Override
    public String analyseId() {
        return String.valueOf(mBizId);
    }

    @Override
    public String analyseRecomId() {
        return null;
    }

    @Override
    public String analyseIdName() {
        return "ids";
    }
}

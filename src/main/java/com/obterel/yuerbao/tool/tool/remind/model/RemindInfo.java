/*
 * Describes one reminder parsed by Gson: its business id and type, whether to show a mark button,
 * and its name. The notice text and sub description are stored in fields named date and
 * description. The business id doubles as the analytics id.
 */
package com.obterel.yuerbao.tool.tool.remind.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.analyse.model.BaseAnalyseModel;

public class RemindInfo extends BaseAnalyseModel {

    // 1：体检 2：疫苗
    public static final int TYPE_EXAMINATION = 1;
    public static final int TYPE_VACCINE = 2;
    public static final int TYPE_GAME = 10;

    @SerializedName("biz_id")
    public int mBizId;
    @SerializedName("biz_type")
    public int mBizType;
    @SerializedName("show_mark_button")
    public int mShowMark;
    @SerializedName("name")
    public String mName;
    @SerializedName("notice_text")
    public String mDate;
    @SerializedName("sub_desc")
    public String mDesc;
    /**
     * Unlike the fields above, this one has no serialized name.
     */
    public int mPosition;

    @Override
    public String analyseIdName() {
        return "ids";
    }

    @Override
    public String analyseId() {
        return String.valueOf(mBizId);
    }

    @Override
    public String analyseRecomId() {
        return null;
    }
}

package com.obterel.yuerbao.time.home.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

/**
 * 首页-问题展示列表返回的参数
 */
public class MomentProblemOptionResult extends ApiError {
    /**
     * 说明文字
     */
    @SerializedName("message_html")
    public String mMessageHtml;
}

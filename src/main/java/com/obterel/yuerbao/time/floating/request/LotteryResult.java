/*
 * Response model for the lottery call: an ApiError subtype plus four Gson-mapped strings for a
 * dialog's two button labels, an image URL and a target URL.
 */
package com.obterel.yuerbao.time.floating.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class LotteryResult extends ApiError {
    @Expose
    @SerializedName("cancel_content")
    public String negativeButtonText;

    @Expose
    @SerializedName("url_content")
    public String positiveButtonText;

    @Expose
    @SerializedName("img_url")
    public String imgUrl;

    @Expose
    @SerializedName("url")
    public String targetUrl;

}

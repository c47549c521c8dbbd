/*
 * Response carrying one HTML string from message_html, on top of ApiError's fields.
 */
package com.valsaro.minebex.forum.home.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class MomentProblemOptionResult extends ApiError {
    @SerializedName("message_html")
    public String mMessageHtml;
}

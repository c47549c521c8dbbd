/*
 * Gson model of the precheck response: an integer duration and an optional popup, on top of the
 * fields ApiError brings.
 */
package com.obterel.yuerbao.video.post.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class ShortVideoPopupResult extends ApiError {
    @SerializedName("duration")
    public int duration;

    @SerializedName("popup")
    public PopupInfo popup;
    public class PopupInfo {
        @SerializedName("title")
        public String title;
        @SerializedName("content")
        public String content;
        /**
         * JSON keys and field names differ here: button_txt fills positiveText and button_url
         * fills link.
         */
        @SerializedName("button_txt")
        public String positiveText;
        @SerializedName("button_url")
        public String link;
        @SerializedName("title_img")
        public String titleImg;
        @SerializedName("message")
        public String message;
        @SerializedName("font_family")
        public String fontFamily;
    }

}

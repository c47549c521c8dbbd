/*
 * Gson model of the share-code lookup: success decides whether a dialog appears, and data supplies
 * its title, image, tracking fields and buttons.
 */
package com.obterel.yuerbao.bbshare;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShareCodeResponse {

    @SerializedName("success")
    @Expose
    public boolean success;

    @SerializedName("data")
    @Expose
    public ShareData data;

    public static class ShareData {

        @SerializedName("title")
        public String title;

        @SerializedName("img")
        public String imgUrl;

        @SerializedName("content")
        public String content;

        @SerializedName("source")
        public String source;

        /**
         * Order matters: entry 0 fills the left button, entry 1 the right one, and later entries
         * are not shown.
         */
        @SerializedName("buttons")
        public List<ShareButton> buttons;
    }

    public static class ShareButton {
        @SerializedName("name")
        public String name;

        /**
         * Opened through UrlRouter when the right button is tapped; ignored for the left button.
         */
        @SerializedName("target")
        public String target;
    }
}

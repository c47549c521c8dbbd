/*
 * Gson-mapped detail of a knowledge entry. The nested WikiInfo holds the subject, the h5 page
 * address, share link, summary and image, and an int favorited flag. isFavorited is true only when
 * that flag equals TYPE_IS_FAVORITED, which is 1.
 */
package com.obterel.yuerbao.tool.tool.knowledge.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.BaseModel;

public class ToolKnowledgeDetailResult extends BaseModel {

    public static final int TYPE_IS_FAVORITED = 1;

    @SerializedName("wiki")
    public WikiInfo mWiki;

    public static class WikiInfo {

        @SerializedName("subject")
        public String subject;

        @SerializedName("h5")
        public String h5Url;

        @SerializedName("share_url")
        public String shareUrl;

        @SerializedName("share_summary")
        public String shareSummary;

        @SerializedName("share_img")
        public String shareImg;

        @SerializedName("favorited")
        public int favorited;

        public boolean isFavorited() {
            return favorited == TYPE_IS_FAVORITED;
        }
    }

}

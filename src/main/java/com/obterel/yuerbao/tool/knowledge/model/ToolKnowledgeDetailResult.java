/*
 * Article detail response extending ApiError, holding a WikiDetail and a list of recommended
 * articles as WikiItem entries. The WikiDetail covers the article's text, its useful and useless
 * rates as strings, read and favorite flags, share data, an H5 address, embedded comments,
 * comment-box wording, a comment count, an opinion type and an optional audio card. WikiDetail is
 * a static nested class, so it can be created without an enclosing ToolKnowledgeDetailResult.
 */
package com.obterel.yuerbao.tool.knowledge.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.ArrayList;
import java.util.List;

public class ToolKnowledgeDetailResult extends ApiError {
    public static final int SUPPORT_TYPE = 1;
    public static final int UNSUPPORT_TYPE = 2;

    @SerializedName("wiki")
    public WikiDetail mWiki;

    @SerializedName("recommend_wikis")
    public ArrayList<WikiItem> mRecommendWiki;

    public static class WikiDetail {
        @SerializedName("share_summary")
        public String shareSummary;
        @SerializedName("useful_rate")
        public String usefulRate;
        @SerializedName("useless_rate")
        public String uselessRate;
        @SerializedName("is_read")
        public int isRead;
        @SerializedName("subject")
        public String subject;
        @SerializedName("view_cnt_text")
        public String viewCountText;
        @SerializedName("comment_cnt_text")
        public String commentCountText;
        @SerializedName("favorited")
        public int favorited;
        @SerializedName("share_url")
        public String shareUrl;
        @SerializedName("share_img")
        public String shareImg;
        @SerializedName("h5")
        public String h5Url;
        @SerializedName("comments")
        public List<ToolKnowledgeCommentBean> comments;
        @SerializedName("top_title")
        public String topTitle;
        @SerializedName("top_content")
        public String topContent;
        @SerializedName("top_desc")
        public String topDesc;
        @SerializedName("comment_btn_text")
        public String commentButtonText;
        @SerializedName("comment_btn_text_children")
        public String commentButtonTextChildren;
        @SerializedName("comment_input_default")
        public String commentInputDefault;
        /**
         * Int comment count, separate from the display string commentCountText; a missing key
         * leaves it 0.
         */
        @SerializedName("comment_cnt")
        public int commentCount;
        @SerializedName("opinion_type")
        public int opinionType;
        /**
         * Same FeedAudio model used in feeds, so it brings its own wiki id, UI type and analyse
         * hooks. It is null when wiki_audio is absent.
         */
        @SerializedName("wiki_audio")
        public FeedAudio  wikiAudio;

        /**
         * True only when favorited is exactly 1. A value of 0, any other value, or a missing key
         * that Gson leaves at 0 gives false.
         */
        public boolean isFavorited() {
            return favorited == 1;
        }
    }

}

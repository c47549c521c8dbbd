/*
 * Holds one wiki comment as read by Gson. The comment's wiki_comment_id lands in mPostId despite
 * that name, and content holds the text. The nested Wiki gives the wiki's id and its subject,
 * stored in mTitle.
 */
package com.valsaro.minebex.forum.yuerbao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class ForumPostExpData extends ApiError{
    @Expose
    @SerializedName("wiki_comment_id")
    public String mPostId;

    @Expose
    @SerializedName("wiki")
    public Wiki mwiki;

    @Expose
    @SerializedName("content")
    public String mContent;

    public static class Wiki extends ApiError{
        @Expose
        @SerializedName("wiki_id")
        public String mWikiId;

        @Expose
        @SerializedName("subject")
        public String mTitle;
    }

}

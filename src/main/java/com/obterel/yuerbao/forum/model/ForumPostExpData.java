/*
 * Gson model of one experience entry: its id, its text and the wiki item it belongs to, which is
 * held in the nested Wiki class.
 */
package com.obterel.yuerbao.forum.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;

/**
 * 经验数据
 */
public class ForumPostExpData extends BaseModel{
    /**
     * The key is "wiki_comment_id", although the field name says post id.
     */
    @Expose
    @SerializedName("wiki_comment_id")
    public String mPostId;
    @Expose
    @SerializedName("content")
    public String mContent;
    @Expose
    @SerializedName("wiki")
    public Wiki mwiki;

    public static class Wiki extends BaseModel{
        @Expose
        @SerializedName("wiki_id")
        public String mWikiId;
        @Expose
        @SerializedName("subject")
        public String mTitle;
    }
}

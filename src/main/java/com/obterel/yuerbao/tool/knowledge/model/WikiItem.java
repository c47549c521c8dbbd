/*
 * Article card read by Gson, with an int id, an image URL, a subject, read and comment counts kept
 * as strings, and a target URL. It also has a boolean audio flag and reports the wiki-item UI
 * type.
 */
package com.obterel.yuerbao.tool.knowledge.model;

import com.google.gson.annotations.SerializedName;

public class WikiItem implements UiTyped {
    @SerializedName("wiki_id")
    public int wikiId;
    @SerializedName("img")
    public String imageUrl;
    @SerializedName("subject")
    public String subject;
    @SerializedName("read_cnt")
    public String readCount;
    @SerializedName("comment_cnt")
    public String commentCount;
    @SerializedName("target_url")
    public String targetUrl;
    /**
     * Gson expects a JSON boolean for is_audio. An absent key leaves this false.
     */
    @SerializedName("is_audio")
    public boolean audio;
    
    @Override
    public int getUIType() {
        return UiTyped.TYPE_WIKI_ITEM;
    }
}

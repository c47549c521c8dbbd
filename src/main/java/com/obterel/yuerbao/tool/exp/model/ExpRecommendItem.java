/*
 * Gson model of one recommended entry that maps JSON keys to public fields. It is also a UiTyped
 * row with a fixed type, so it can sit in a typed list.
 */
package com.obterel.yuerbao.tool.exp.model;

import com.google.gson.annotations.SerializedName;
import com.obterel.yuerbao.tool.knowledge.model.UiTyped;

/**
 * 经验详情底部的推荐经验
 */
public class ExpRecommendItem implements UiTyped {

    @SerializedName("content")
    public String content;

    @SerializedName("image_url")
    public String imageUrl;

    @SerializedName("avatar")
    public String avatarUrl;

    @SerializedName("nick")
    public String nick;

    /**
     * The read count is stored as a String, so no number parsing happens here.
     */
    @SerializedName("read_count")
    public String readCount;

    @SerializedName("target_wiki_id")
    public String targetWikiId;

    @SerializedName("target_id")
    public String targetId;

    @SerializedName("target_url")
    public String targetUrl;

    @Override
    public int getUIType() {
        return 6;
    }
}

/*
 * Gson model for one read entry: title, image, type with its own link, target link, read id, and
 * read and comment counts.
 */
package com.valsaro.minebex.forum.yuer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReadItem {

    @SerializedName("title")
    @Expose
    public String title;

    @SerializedName("img")
    @Expose
    public String img;

    @SerializedName("type")
    @Expose
    public String type;

    @SerializedName("type_target_url")
    @Expose
    public String typeTargetUrl;

    @SerializedName("target_url")
    @Expose
    public String targetUrl;

    @SerializedName("read_id")
    @Expose
    public String readId;

    @SerializedName("read_cnt")
    @Expose
    public int readCount;

    @SerializedName("comment_cnt")
    @Expose
    public int commentCount;

    /**
     * DailyReadHistory compares this with the current milliseconds divided by 1000 and multiplies
     * it by 1000 to format it, so it is kept in seconds.
     */
    public transient long lastReadTime;//最近一次阅读时间，客户端用，不使用gson解析
}

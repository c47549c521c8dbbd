/*
 * Gson model for the "photo_shop" entry: icon, count, title, content text and target URL, each
 * read from its JSON key.
 */
package com.obterel.yuerbao.time.smartalbum.model;

import com.google.gson.annotations.SerializedName;

public class PhotoShop {
    @SerializedName("icon")
    public String icon;
    @SerializedName("num")
    public int num;
    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public String content;
    @SerializedName("target_url")
    public String targetUrl;
}

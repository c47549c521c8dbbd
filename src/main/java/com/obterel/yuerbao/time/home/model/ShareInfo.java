/*
 * Gson fills each public field from the JSON key in its SerializedName and leaves it null when
 * that key is absent. Because the class is Serializable, an instance can travel in a Bundle.
 */
package com.obterel.yuerbao.time.home.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 视频动态的分享海报信息：标题、描述、头像、配图和二维码链接。
 */
public class ShareInfo implements Serializable {
    @SerializedName("title")
    public String title;
    @SerializedName("desc")
    public String desc;
    @SerializedName("avatar")
    public String avatarUrl;
    @SerializedName("imgs")
    public List<String> imageUrls;
    @SerializedName("qrcode_url")
    public String qrcodeUrl;
}

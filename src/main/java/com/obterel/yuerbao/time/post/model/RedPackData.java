/*
 * Gson model of a red-pack card: image, title, button text, button image and target URL. The
 * moment field has no @SerializedName, so Gson would match it only by its own field name.
 */
package com.obterel.yuerbao.time.post.model;

import com.obterel.yuerbao.time.home.model.Moment;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RedPackData {
    // 图片
    @SerializedName("img_url")
    public String imgUrl;

    // 标题
    @Expose
    @SerializedName("title")
    public String title;

    // 按钮文案
    @Expose
    @SerializedName("button_content")
    public String buttonContent;

    // 按钮图片
    @Expose
    @SerializedName("button_img_url")
    public String buttonImgUrl;

    // 跳转链接
    @Expose
    @SerializedName("target_url")
    public String targetUrl;

    // 动态信息
    public Moment moment;
}

/*
 * Gson model of one template from the template list response. getImageUrls never returns null,
 * because it replaces a missing list with an empty one and keeps it.
 */
package com.obterel.yuerbao.time.emotion.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 抖动表情模板：预览页展示它的示例图，制作页用它的表情素材（每个是一个贴图包地址）生成 GIF。
 */
public class DynamicEmotionTemplate {
    @SerializedName("template_id")
    public int templateId;
    @SerializedName("title")
    public String title;
    /**
     * 1 marks the template as new; isNew treats every other value as not new.
     */
    @SerializedName("is_new")
    public int newFlag;
    @SerializedName("img_urls")
    private List<String> imageUrls;
    @SerializedName("expressions")
    public List<String> expressions;

    public boolean isNew() {
        return newFlag == 1;
    }

    public List<String> getImageUrls() {
        if (imageUrls == null) {
            imageUrls = new ArrayList<>(0);
        }
        return imageUrls;
    }
}

/*
 * Gson model of one reward button, mapping the keys icon, more_icon, text, button_text, target_url
 * and e_name onto fields.
 */
package com.obterel.yuerbao.time.post.model;

import com.google.gson.annotations.SerializedName;

public class RewardButton {
    @SerializedName("icon")
    public String icon;

    @SerializedName("more_icon")
    public String moreIcon;

    @SerializedName("text")
    public String text;

    @SerializedName("button_text")
    public String buttonText;

    @SerializedName("target_url")
    public String targetUrl;

    @SerializedName("e_name")
    public String eName;

}

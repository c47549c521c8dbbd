/*
 * Gson model holding one header background URL; nothing here loads it.
 */
package com.obterel.yuerbao.theme;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MineTheme {

    @Expose
    @SerializedName("mine_header_bg_url")
    public String mineHeaderBgUrl;
}

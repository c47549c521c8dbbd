/*
 * Gson model for one age tab: its key, which is passed to each page's list request, plus its
 * display name and its icon URL.
 */
package com.obterel.yuerbao.tool.yueraudio.model;

import com.google.gson.annotations.SerializedName;

public class AgeItem {

    @SerializedName("key")
    public int ageKey;

    @SerializedName("name")
    public String ageName;

    @SerializedName("icon")
    public String ageIcon;

}

/*
 * Gson maps the JSON keys avatar and text onto these two public strings.
 */
package com.obterel.yuerbao.tool.professor.model;

import com.google.gson.annotations.SerializedName;

public class AskText {
    @SerializedName("avatar")
    public String avatar;

    @SerializedName("text")
    public String text;
}

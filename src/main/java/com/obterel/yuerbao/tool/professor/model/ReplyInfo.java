/*
 * A reply as two strings, its type and its content, mapped by Gson.
 */
package com.obterel.yuerbao.tool.professor.model;

import com.google.gson.annotations.SerializedName;

public class ReplyInfo {
    @SerializedName("type")
    public String type;

    @SerializedName("content")
    public String content;

}

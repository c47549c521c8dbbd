/*
 * Gson-mapped tab entry of GeneralNotices with a name, an integer type and an unread count.
 */
package com.obterel.yuerbao.message.model;

import com.google.gson.annotations.SerializedName;

public class TabItem {
    @SerializedName("name")
    public String name;

    @SerializedName("type")
    public int type;
    @SerializedName("unread_count")
    public int unreadCount;
}

/*
 * Holds two push preferences as boxed Booleans, so a key missing from the JSON leaves its field
 * null.
 */
package com.obterel.yuerbao.main.model;

import com.google.gson.annotations.SerializedName;

public class PushSettings {
    // 是否不接收社区推送
    @SerializedName("not_receive_forum_push")
    public Boolean notReceiveForumPush;

    // 是否接收动态推送
    @SerializedName("can_receive_dongtai_push")
    public Boolean canReceiveDongtaiPush;

}

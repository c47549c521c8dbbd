/*
 * Gson-mapped author summary (uid, nick, avatar URL, baby life-cycle text), embedded as the user
 * of post and wiki-comment hits.
 */
package com.obterel.yuerbao.tool.search.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

/**
 * 搜索结果-帖子/用户
 */
public class SearchItemAvatar extends ApiError{
    @SerializedName("uid")
    public int mUid;
    @SerializedName("nick")
    public String mNick;
    @SerializedName("avatar")
    public String mAvatar;

    @SerializedName("baby_life_cycle")
    public String mLifeCycle;
}

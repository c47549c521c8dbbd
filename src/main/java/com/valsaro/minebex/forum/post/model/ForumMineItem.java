/*
 * Holds one count entry, made of a title, a number and a type code.
 */
package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class ForumMineItem extends ApiError{
    // 己加入
    public static final int TYPE_JOINED = 1;
    // 己发布
    public static final int TYPE_PUBLISHED = 2;
    // 我的评论
    public static final int TYPE_REPLIED = 3;
    // 收藏
    public static final int TYPE_COLLECTED = 4;
    // 参加
    public static final int TYPE_PARTICIPATED = 5;

    @SerializedName("title")
    public String mtitle;
    // 数量
    @SerializedName("count")
    public int mCount;
    /**
     * Values 1 to 5 are named above; an absent type parses as 0, which has no name.
     */
    @SerializedName("type")
    public int mType;
}

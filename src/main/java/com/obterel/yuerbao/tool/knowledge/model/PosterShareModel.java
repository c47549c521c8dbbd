/*
 * Serializable poster-share payload read by Gson: share text, a count, a subtitle, body content, a
 * target URL, and a nested user with avatar, baby age text and nickname. The nested User also
 * implements Serializable, so the whole object, user included, can be written with Java
 * serialization.
 */
package com.obterel.yuerbao.tool.knowledge.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PosterShareModel implements Serializable {
    @SerializedName("share_desc")
    public String mShareMonDesc;// 分享描述
    @SerializedName("cnt")
    public int mCount;// 统计数量 120
    @SerializedName("wiki_subject")
    public String mWikiTitle;// 海报小标题
    @SerializedName("comment_content")
    public String mContent;// 海报内容
    @SerializedName("target_url")
    public String mTarget;
    @SerializedName("user_info")
    public User mUserInfo;

    public class User implements Serializable {
        @SerializedName("avatar")
        public String mAvatar;
        @SerializedName("baby_age_text")
        public String mBabyAge;
        @SerializedName("nick")
        public String mNick;
    }
}

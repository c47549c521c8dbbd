/*
 * Holds one entry of a user's wiki comment list as Gson reads it from JSON. Each field maps to the
 * key named in its @SerializedName. Counts and life_cycle_at arrive as strings, and the nested
 * wiki object carries only its subject.
 */
package com.valsaro.minebex.forum.yuerbao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class ForumMyExperienceData extends ApiError{
    @Expose
    @SerializedName("wiki_comment_id")
    public String mWiki_comment_id;

    @Expose
    @SerializedName("content")
    public String mExprienceContent;

    @Expose
    @SerializedName("like_count")
    public String mLike_count;

    @Expose
    @SerializedName("comment_count")
    public String mComment_count;

    @Expose
    @SerializedName("life_cycle_at")
    public String mLife_cycle_at;

    @Expose
    @SerializedName("wiki")
    public ExperienceWiki mWiki;

    public static class ExperienceWiki{

        @Expose
        @SerializedName("subject")
        public String subject;
    }
}

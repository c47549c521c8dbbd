/*
 * Gson fills mVideos from video_posts, and getList exposes it to PageModel paging.
 */
package com.valsaro.minebex.forum.video.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.List;

public class ForumVideoListResult extends PageModel<ForumVideoData> {

    @Expose
    @SerializedName("video_posts")
    public List<ForumVideoData> mVideos;

    @Override
    public List getList() {
        // Returns null if the response lacks video_posts.
        return mVideos;
    }
}

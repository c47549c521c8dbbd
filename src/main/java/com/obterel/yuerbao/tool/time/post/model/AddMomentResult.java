/*
 * Adds the created moment's id to the inherited share fields, plus an optional feed_data object
 * whose content and target_url keys are read into the nested FeedData.
 */
package com.obterel.yuerbao.tool.time.post.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 说说发布后返回的说说ID
 */
public class AddMomentResult extends ActionMomentResult {

    @Expose
    @SerializedName("moment_id")
    public String mMomentId;

    @Expose
    @SerializedName("feed_data")
    public FeedData mRedPackData;

    public static class FeedData {
        @Expose
        @SerializedName("content")
        public String content;

        @Expose
        @SerializedName("target_url")
        public String targetUrl;
    }
}

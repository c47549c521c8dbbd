/*
 * Builds the forum video post list API call, parsed into ForumVideoListResult, with an optional
 * video_id parameter.
 */
package com.valsaro.minebex.forum.video.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.minebex.forum.video.model.ForumVideoListResult;

public class ForumVideoListRequest extends BaseApiRequest<ForumVideoListResult> {

    public ForumVideoListRequest() {
        setApiMethod("yuerbao.forum.video.post.list");
    }

    public ForumVideoListRequest(String videoId) {
        // Runs the no-argument constructor first so the API method is also set.
        this();
        this.setVideoId(videoId);
    }

    /**
     * Returns this so setters can be chained.
     */
    public ForumVideoListRequest setVideoId (String videoId) {
        addParam("video_id", videoId);
        return this;
    }
}

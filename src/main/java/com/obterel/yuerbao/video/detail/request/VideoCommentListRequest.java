/*
 * Paged request for a video's comments, sending the video id as a query parameter and parsing each
 * page into ShortVideoCommentListResult.
 */
package com.obterel.yuerbao.video.detail.request;

import com.obterel.yuerbao.video.detail.model.ShortVideoCommentListResult;
import com.valsaro.android.loader.PageRequest;

public class VideoCommentListRequest extends PageRequest<ShortVideoCommentListResult> {

    public VideoCommentListRequest(long vid) {
        setMethod("yuerbao.show.video.comment.list");
        addQueryParam("video_id", vid);
    }

}

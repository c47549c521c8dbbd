/*
 * Page model for a video's comment list, read from the comment_list key.
 */
package com.obterel.yuerbao.video.detail.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.ArrayList;
import java.util.List;

public class ShortVideoCommentListResult extends PageModel<Comment> {

    @SerializedName(value = "comment_list")
    private List<Comment> mComments;

    @Override
    public List<Comment> getList() {
        // Replaces a missing list with an empty one and keeps it, so later calls return that same
        // instance.
        if (mComments == null) {
            mComments = new ArrayList<>(0);
        }

        return mComments;
    }
}

/*
 * Page model for a comment detail response, whose pageable items are the child comments of the
 * single comment under the comment key.
 */
package com.obterel.yuerbao.video.detail.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.ArrayList;
import java.util.List;

public class CommentDetails extends PageModel<Comment> {
    // 评论
    @SerializedName("comment")
    public Comment mComment;

    @Override
    public List<Comment> getList() {
        // A missing comment or missing children give a new empty list, never null.
        return mComment == null || mComment.mCommentList == null
                ? new ArrayList<Comment>() : mComment.mCommentList;
    }
}

/*
 * Holds one page of post comments decoded by Gson from "comments", plus the commenting permissions
 * from "post_comment_permissions". Through PageModel2, getList offers the comments as the page's
 * items.
 */
package com.obterel.yuerbao.forum.model;

import com.obterel.yuerbao.forum.postdetail.model.CommentModel;
import com.obterel.yuerbao.forum.postdetail.model.PostDetail;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.frame.model.PageModel2;
import com.valsaro.android.netlibrary.model.BaseModel;

import java.util.List;

/**
 * 评论BaseList
 */
public class ForumCommentListData extends BaseModel implements PageModel2<CommentModel>{
    //评论列表
    @SerializedName("comments")
    public List<CommentModel> mComments;
    // 权限
    @SerializedName("post_comment_permissions")
    public List<PostDetail.Permission> mPermissions;

    /**
     * Returns the field itself, so the result is null when the response has no "comments" key.
     */
    @Override
    public List<CommentModel> getList() {
        return mComments;
    }
}

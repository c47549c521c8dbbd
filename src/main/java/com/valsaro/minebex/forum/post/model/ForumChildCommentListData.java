/*
 * Paged response for one comment's replies. It carries the post, the parent comment, the comment
 * permissions and the reply list.
 */
package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.List;

public class ForumChildCommentListData extends PageModel<Comment> {

    @SerializedName("post")
    public Post mPost;

    @SerializedName("comment")
    public Comment comment;

    @SerializedName("child_comments")
    public List<Comment> childComments;

    @SerializedName("post_id")
    public String mFetchedPostId;

    @SerializedName("comment_id")
    public int commentId;

    @SerializedName("post_comment_permissions")
    public List<ForumPostDetailData.Permission> mPermissions;

    @Override
    public List<Comment> getList() {
        // The loader pages over childComments, not over the single comment field.
        return childComments;
    }
}

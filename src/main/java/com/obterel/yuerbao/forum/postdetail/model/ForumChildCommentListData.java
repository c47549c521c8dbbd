/*
 * Maps a page of child comments together with the parent comment, the post, its id and the comment
 * permissions.
 */
package com.obterel.yuerbao.forum.postdetail.model;

import com.obterel.yuerbao.forum.base.ForumPageModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ForumChildCommentListData extends ForumPageModel<Comments> {

    @SerializedName("comment_id")
    public int commentId;
    @SerializedName("comment")
    public Comments comment;
    @SerializedName("child_comments")
    public List<Comments> childComments;

    @SerializedName("post_id")
    public String mFetchedPostId;

    @SerializedName("post_comment_permissions")
    public List<ForumPostDetailData.Permission> mPermissions;

    @SerializedName("post")
    public Post mPost;

    /**
     * Supplies child_comments as the ForumPageModel list, so the paged items are the replies and
     * never the parent held in comment; it returns null when the key is absent.
     */
    @Override
    public List<Comments> getList() {
        return childComments;
    }
}

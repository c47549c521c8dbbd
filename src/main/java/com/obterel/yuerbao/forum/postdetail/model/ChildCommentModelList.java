/*
 * Gson model for one page of child comments under a comment. It also carries the parent post, the
 * parent comment and the comment-level permission list. getList hands the child_comments array to
 * the PageModel base class.
 */
package com.obterel.yuerbao.forum.postdetail.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.frame.model.PageModel;
import com.valsaro.android.nuwa.Hack;

import java.util.List;

public class ChildCommentModelList extends PageModel<CommentModel> {

	@SerializedName("child_comments")
	public List<CommentModel> childComments;

	@SerializedName("post_comment_permissions")
	public List<PostDetail.Permission> mPermissions;

	@SerializedName("post_id")
	public String mFetchedPostId;
	
	@SerializedName("post")
	public PostModel mPost;

	@SerializedName("comment")
	public CommentModel comment;
	
	@SerializedName("comment_id")
	public int commentId;

	public ChildCommentModelList() {
		if (Boolean.FALSE) {
			System.out.println(Hack.class);
		}
	}

	@Override
	public List<CommentModel> getList() {
		return childComments;
	}
}

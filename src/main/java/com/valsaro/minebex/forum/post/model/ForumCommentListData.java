/*
 * Response for a post's comment list. It hands mComments to the loader and carries tags,
 * permissions and the question-post and adoption flags. These flags arrive as ints, and the helper
 * methods treat only 1 as true.
 */
package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.ListProvider;
import com.valsaro.android.net.model.ApiError;

import java.util.List;

public class ForumCommentListData extends ApiError implements ListProvider<Comment> {

    @SerializedName("comments")
    public List<Comment> mComments;

    @SerializedName("tags")
    public List<CommentTag> mTagList;

    @SerializedName("can_adopt")
    public int mCanAdoptMore;

    @SerializedName("is_post_owner")
    public int mIsPostOwner;

    @SerializedName("is_question_post")
    public int mIsQuestionPost;

    @SerializedName("adopt_desc")
    public String mAddoptDesc;

    @SerializedName("post_comment_permissions")
    public List<ForumPostDetailData.Permission> mPermissions;

    @Override
    public List<Comment> getList() {
        // Null when the response has no comments key; no empty list is put in its place.
        return mComments;
    }

    public static class CommentTag {

        @SerializedName("tag_name")
        public String tagName;

        @SerializedName("tag_id")
        public String tagId;
    }

    public boolean isQuestPost() {
        return mIsQuestionPost == 1;
    }

    public boolean isPostOwer() {
        return mIsPostOwner == 1;
    }

    public boolean isCanAdoptMore() {
        return mCanAdoptMore == 1;
    }
}

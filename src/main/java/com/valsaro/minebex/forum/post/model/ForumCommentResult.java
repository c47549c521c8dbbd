/*
 * Response after posting a comment: the new comment and its id, the poster, and the text and link
 * for a follow-up prompt.
 */
package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.List;

public class ForumCommentResult extends ApiError {

    @SerializedName("user")
    public UserModel mUserModel;

    @SerializedName("comment")
    public Comment mComment;

    /**
     * 跳转链接
     */
    @SerializedName("target_url")
    public String mAnswerDialogJumpUrl;

    /**
     * 弹窗文案
     */
    @SerializedName("answer_text")
    public String mAnswerToastTxt;


    @SerializedName("comment_id")
    public int mCommentId;
    /**
     * Has no SerializedName, so under Gson's default naming the field name itself is the JSON key.
     */
    public List<String> mImages;
}

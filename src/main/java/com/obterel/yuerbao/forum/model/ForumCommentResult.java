/*
 * Carries the reply to creating a comment, which is the new comment's id and its author, decoded
 * by Gson from "comment_id" and "user".
 */
package com.obterel.yuerbao.forum.model;

import com.obterel.yuerbao.forum.postdetail.model.UserModel;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;

import java.util.List;

/**
 * 创建评论BaseModel
 */
public class ForumCommentResult extends BaseModel {
    @SerializedName("user")
    public UserModel mUserModel;
    @SerializedName("comment_id")
    public long mCommentId;
    public List<String> mImages;
}

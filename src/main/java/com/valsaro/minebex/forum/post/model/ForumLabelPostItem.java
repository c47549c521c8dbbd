/*
 * Holds one post from a label listing along with its author, and reports it to analytics by its
 * int post id.
 */
package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.analyse.model.BaseAnalyseModel;
import com.valsaro.android.net.model.ApiError;

public class ForumLabelPostItem extends BaseAnalyseModel {

    @SerializedName("post_id")
    public int mPostId;
    @SerializedName("subject")
    public String mSubject;
    @SerializedName("content")
    public String mContent;
    @SerializedName("comment_count")
    public String mCommentCount;
    @SerializedName("type")
    public int mType;
    @SerializedName("create_at")
    public String mCreateAt;
    @SerializedName("user")
    public User mUser;


    /**
     * Author details; as a non-static inner class, each instance is tied to an enclosing
     * ForumLabelPostItem, so it can't be created on its own.
     */
    public class User extends ApiError {
        @SerializedName("uid")
        public int mUid;
        @SerializedName("nick")
        public String mNick;
        @SerializedName("avatar")
        public String mAvatar;
        @SerializedName("life_cycle")
        public String mLifeCycle;
    }

    @Override
    public String analyseId() {
        // Example: post_id 1441 gives "1441", and an absent post_id gives "0".
        return mPostId + "";
    }

    @Override
    public String analyseRecomId() {
        // Reports no recommend id and returns null.
        return null;
    }

    @Override
    public String analyseIdName() {
        return "id";
    }
}

/*
 * Maps one forum comment from JSON through Gson, including its author, images and a nested
 * child_comments list of the same type, so a comment carries its replies as Comments objects.
 * UserBean holds the author block and exposes isMute for its muted flag.
 */
package com.obterel.yuerbao.forum.postdetail.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;

import java.util.List;

public class Comments extends BaseModel {

    @SerializedName("avatar")
    public String mAvatar;
    @SerializedName("child_count")
    public String mChildrencount;
    @SerializedName("child_count_more")
    public String mChildcountMore;
    /**
     * Replies use this same class, so each child can in turn hold its own child_comments; an
     * absent key leaves the list null.
     */
    @SerializedName("child_comments")
    public List<Comments> mChildren;
    @SerializedName("comment_count")
    public String mCommentcount;
    @SerializedName("comment_id")
    public String mCommentId;
    @SerializedName("content")
    public String mContent;
    @SerializedName("subject")
    public String mSubject;
    @SerializedName("ori_content")
    public String mOriContent;
    @SerializedName("floor")
    public String mFloor;
    @SerializedName("floor_text")
    public String mFloorInfo;
    @SerializedName("is_legendary")
    public int mLegendary;
    /**
     * Like count comes from two separate keys, like_count as a string and like_count_int as an
     * int, and neither is derived from the other here.
     */
    @SerializedName("like_count")
    public String mLikecount;
    @SerializedName("like_count_int")
    public int mLikecountInt;
    @SerializedName("liked")
    private int likeState;
    @SerializedName("life_cycle")
    public String mLifeCycle;
    @SerializedName("nick")
    public String mNick;
    @SerializedName("open_new_tab")
    public int mOpenNewTab;
    @SerializedName("uid")
    public int mUid;
    @SerializedName("parent_uid")
    public int mParentUid;
    @SerializedName("is_group_owner")
    public int mIsGroupOwner;
    @SerializedName("is_group_vice_owner")
    public int mIsGroupViceOwner;
    @SerializedName("parent_nick")
    public String mParentNick;
    /**
     * Filled from the update_at key, despite the field's name.
     */
    @SerializedName("update_at")
    public String mCreateAt;
    @SerializedName("imgs")
    public List<String> mImgs;
    @SerializedName("user")
    public UserBean mUser;
    @SerializedName("verification_text")
    public String mVerificationText;
    @SerializedName("verification_type")
    public int mVerificationType;

    @SerializedName("is_post_owner")
    public int isPostOwner;

    public static class UserBean extends BaseModel {

        public static final int STATUS_MUTE = 1;

        @SerializedName("life_cycle")
        public String mLifeCycle;
        @SerializedName("avatar")
        public String mAvatar;
        @SerializedName("nick")
        public String mNick;
        @SerializedName("is_muted")
        public int mIsMuted;

        /**
         * Muted only when is_muted equals 1 (STATUS_MUTE); 0, a missing key (Gson leaves the int
         * at 0) or any other value means not muted.
         */
        public boolean isMute() {
            return mIsMuted == STATUS_MUTE;
        }
    }
}

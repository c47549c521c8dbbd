/*
 * A comment with its parent link and author nicknames, read from JSON by Gson and passed on as a
 * Parcel or through Java serialization. The constructors set only the parent id, the nicknames,
 * the uid and, optionally, the original content. The comment id, content, parent uid and delete
 * flag stay at their defaults until they are filled elsewhere.
 */
package com.obterel.yuerbao.time.home.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Comment implements Parcelable, Serializable {

    @SerializedName("comment_id")
    public long mCommentId;

    @SerializedName("parent_id")
    public long mParentId;

    @SerializedName("uid")
    public int mUid;

    @SerializedName("content")
    public String mCommentContent;

    @SerializedName("ori_content")
    public String mOriCommentContent;

    @SerializedName("parent_uid")
    public int mParentUid;

    @SerializedName("parent_nick")
    public String mParentCommentNick;

    @SerializedName("nick")
    public String mCurrentCommentPersonNick;

    @SerializedName("can_delete")
    public boolean mIsCanDelete;

    public Comment() {
    }

    /**
     * Sets only the parent and author fields; mCommentId stays 0 and mIsCanDelete stays false.
     */
    public Comment(long parentId, String currentCommentPersonNick, String parentCommentNick, int uid) {
        this.mParentId = parentId;
        this.mCurrentCommentPersonNick = currentCommentPersonNick;
        this.mParentCommentNick = parentCommentNick;
        this.mUid = uid;
    }

    public Comment(long parentId, String currentCommentPersonNick, String parentCommentNick, int uid, String oriCommentContent) {
        // Delegates to the four-argument constructor, then adds the original content.
        this(parentId, currentCommentPersonNick, parentCommentNick, uid);
        this.mOriCommentContent = oriCommentContent;
    }

    /**
     * Fields are read in writeToParcel's order, which differs from declaration order: uid comes
     * before the content, and the parent id comes after the original content. Both methods must
     * change together.
     */
    protected Comment(Parcel in) {
        mCommentId = in.readLong();
        mUid = in.readInt();
        mCommentContent = in.readString();
        mOriCommentContent = in.readString();
        mParentId = in.readLong();
        mParentUid = in.readInt();
        mParentCommentNick = in.readString();
        mCurrentCommentPersonNick = in.readString();
        // The boolean travels as one byte, and any nonzero byte reads as true.
        mIsCanDelete = in.readByte() != 0;
    }

    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mCommentId);
        dest.writeInt(mUid);
        dest.writeString(mCommentContent);
        dest.writeString(mOriCommentContent);
        dest.writeLong(mParentId);
        dest.writeInt(mParentUid);
        dest.writeString(mParentCommentNick);
        dest.writeString(mCurrentCommentPersonNick);
        // Writes 1 for true and 0 for false, matching the nonzero check on read.
        dest.writeByte((byte) (this.mIsCanDelete ? 1 : 0));
    }
}

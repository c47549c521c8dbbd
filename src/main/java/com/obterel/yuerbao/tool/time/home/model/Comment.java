/*
 * Holds one comment on a moment. Gson fills it from JSON using the SerializedName keys, and it can
 * be passed on as a Parcelable or as a Serializable. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them: id, uid, content, original content, parent id,
 * parent uid, parent nick, own nick, then the delete flag. A new field must go into both at the
 * same position. The extra constructors set only author and reply data; the content and id are
 * filled in later by CommentBoxListener and SendCommentCallback.
 */
package com.obterel.yuerbao.tool.time.home.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.io.Serializable;

public class Comment
    implements Parcelable, Serializable
{
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Parcelable requires this static CREATOR; the framework uses it to rebuild Comments and
     * arrays of them from a Parcel.
     */
    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {

        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public Comment createFromParcel(Parcel in)
        {
            Comment comment1;
            if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[] {
    in
}, this, changeQuickRedirect, false, 3192))
            {
                comment1 = (Comment)PatchProxy.accessDispatch(new Object[] {
    in
}, this, changeQuickRedirect, false, 3192);
            } else
            {
                comment1 = new Comment(in);
            }
            return comment1;
        }

        // Returns an array of the given size whose elements are all null.
        @Override
        public Comment[] newArray(int size)
        {
            Comment acomment1[];
            if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[] {
    Integer.valueOf(size)
}, this, changeQuickRedirect, false, 3193))
                acomment1 = (Comment[])PatchProxy.accessDispatch(new Object[] {
    Integer.valueOf(size)
}, this, changeQuickRedirect, false, 3193);
            else
                acomment1 = new Comment[size];
            return acomment1;
        }

    };
    @SerializedName("content")
    public String mCommentContent;
    /**
     * Stays 0 until SendCommentCallback stores the id the server returned.
     */
    @SerializedName("comment_id")
    public long mCommentId;
    @SerializedName("nick")
    public String mCurrentCommentPersonNick;
    @SerializedName("can_delete")
    public boolean mIsCanDelete;
    /**
     * CommentBoxListener stores the typed text here, not in mCommentContent.
     */
    @SerializedName("ori_content")
    public String mOriCommentContent;
    /**
     * Nonzero means this comment is a reply. MomentActionListener then shows a reply hint naming
     * mParentCommentNick; 0 means a top-level comment.
     */
    @SerializedName("parent_id")
    public long mParentId;
    @SerializedName("parent_nick")
    public String mParentCommentNick;
    @SerializedName("parent_uid")
    public int mParentUid;
    @SerializedName("uid")
    public int mUid;

    /**
     * Leaves every field at its default value: 0, false or null.
     */
    public Comment()
    {
    }

    public Comment(long parentId, String currentCommentPersonNick, String parentCommentNick, int uid)
    {
        mParentId = parentId;
        mCurrentCommentPersonNick = currentCommentPersonNick;
        mParentCommentNick = parentCommentNick;
        mUid = uid;
    }

    public Comment(long parentId, String currentCommentPersonNick, String parentCommentNick, int uid, String oriCommentContent)
    {
        this(parentId, currentCommentPersonNick, parentCommentNick, uid);
        mOriCommentContent = oriCommentContent;
    }

    protected Comment(Parcel in)
    {
        mCommentId = in.readLong();
        mUid = in.readInt();
        mCommentContent = in.readString();
        mOriCommentContent = in.readString();
        mParentId = in.readLong();
        mParentUid = in.readInt();
        mParentCommentNick = in.readString();
        mCurrentCommentPersonNick = in.readString();
        // The boolean travels as a byte; any nonzero value reads back as true, matching the 1 or 0
        // written below.
        mIsCanDelete = in.readByte() != 0;
    }

    @Override
    public int describeContents()
    {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[] {
    dest, Integer.valueOf(flags)
}, this, changeQuickRedirect, false, 3194))
        {
            PatchProxy.accessDispatchVoid(new Object[] {
    dest, Integer.valueOf(flags)
}, this, changeQuickRedirect, false, 3194);
        } else
        {
            dest.writeLong(mCommentId);
            dest.writeInt(mUid);
            dest.writeString(mCommentContent);
            dest.writeString(mOriCommentContent);
            dest.writeLong(mParentId);
            dest.writeInt(mParentUid);
            dest.writeString(mParentCommentNick);
            dest.writeString(mCurrentCommentPersonNick);
            dest.writeByte((byte)(mIsCanDelete ? 1 : 0));
        }
    }
}

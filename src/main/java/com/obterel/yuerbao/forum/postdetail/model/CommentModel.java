/*
 * Gson model for a forum comment that also serves as a ListItems.CommentItem. Counts arrive as
 * display strings, and likes also as an int. The mutators keep the string in step with the int, or
 * change it in place only when it holds plain digits. Mute state lives on a nested UserBean, which
 * is built from the flat uid, nick, avatar and life_cycle fields when the payload had no user
 * object. Equality and hashing use only the comment id, uid and parent uid.
 */
package com.obterel.yuerbao.forum.postdetail.model;

import android.text.TextUtils;

import com.obterel.yuerbao.forum.postdetail.item.ListItems;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;
import com.valsaro.android.nuwa.Hack;

import java.util.List;

public class CommentModel extends BaseModel implements ListItems.CommentItem {
	@SerializedName("comment_id")
	public int mCommentId;

	@SerializedName("content")
	public String mContent;

	@SerializedName("ori_content")
	public String mOriContent;

	@SerializedName("comment_count")
	public String mCommentcount;

	@SerializedName("like_count")
	public String mLikecount;

	@SerializedName("like_count_int")
	public int mLikecountInt;

	/**
	 * 1 means liked; read and written only through isLike and setLike.
	 */
	@SerializedName("liked")
	private int likeState;

	@SerializedName("child_count")
	public String mChildrencount;

	@SerializedName("child_count_more")
	public String mChildcountMore;

	@SerializedName("parent_uid")
	public int mParentUid;

	@SerializedName("parent_nick")
	public String mParentNick;

	@SerializedName("floor")
	public String mFloor;

	@SerializedName("floor_text")
	public String mFloorInfo;

	@SerializedName("update_at")
	public String mCreateAt;

	@SerializedName("is_group_owner")
	public int mIsGroupOwner;

	@SerializedName("is_group_vice_owner")
	public int mIsGroupViceOwner;

	@SerializedName("local_imgs")
	public List<String> mLocalImgs;

	@SerializedName("is_post_owner")
	public int isPostOwner;

	@SerializedName("life_cycle")
	public String mLifeCycle;

	@SerializedName("uid")
	public int mUid;

	@SerializedName("avatar")
	public String mAvatar;

	@SerializedName("nick")
	public String mNick;

	@SerializedName("user")
	public UserBean mUser;

	@SerializedName("verification_type")
	public int mVerificationType;

	@SerializedName("verification_text")
	public String mVerificationText;

	@SerializedName("child_comments")
	public List<CommentModel> mChildren;

	@SerializedName("subject")
	public String mSubject;

	@SerializedName("post")
	public int mPost;

	@SerializedName("imgs")
	public List<String> mImgs;

	@SerializedName("is_legendary")
	public int mLegendary;

	@SerializedName("open_new_tab")
	public int mOpenNewTab;
	
	public static final int OPEN_NEW_TAB=1;

	//1: comment by the post owner
	public static final int IS_POST_OWNER=1;

	//1 is_legendary
	public static final int LEGENDERY=1;

	public CommentModel() {
		if (Boolean.FALSE) {
			System.out.println(Hack.class);
		}
	}

	/**
	 * Adds offset to the child count when the string is all digits, e.g. "4" with -1 gives "3".
	 * When the value is null, empty or not numeric, only an offset of 1 changes it, setting it to
	 * "1".
	 */
	public void changeChildCount(int offset) {
		if(!TextUtils.isEmpty(mChildrencount) && TextUtils.isDigitsOnly(mChildrencount)){
			mChildrencount = String.valueOf(Integer.parseInt(mChildrencount) + offset);
		} else if(offset == 1){
			mChildrencount = "1";
		}
	}

	/**
	 * Applies the same digits-only adjustment to the "more" count, but with no fallback: a null,
	 * empty or non-numeric value is left as it is.
	 */
	public void changeChildCountMore(int offset){
		if(!TextUtils.isEmpty(mChildcountMore) && TextUtils.isDigitsOnly(mChildcountMore)){
			mChildcountMore = String.valueOf(Integer.parseInt(mChildcountMore) + offset);
		}
	}

	/**
	 * Builds the UserBean from the flat fields on first use so the mute flag has somewhere to
	 * live. An existing user object is kept, and only its flag changes.
	 */
	public void setMuteStatus(boolean isMute){
		if(mUser == null){
			mUser = new UserBean(String.valueOf(mUid), mNick, mAvatar, mLifeCycle);
		}
		mUser.setMuted(isMute);
	}

	public static class UserBean extends BaseModel{

		@SerializedName("uid")
		public String mUid;

		@SerializedName("avatar")
		public String mAvatar;

		@SerializedName("nick")
		public String mNick;

		@SerializedName("life_cycle")
		public String mLifeCycle;

		/**
		 * 是否被禁言
		 */
		@SerializedName("is_muted")
		public int mIsMuted;

		public UserBean(String uid, String nick, String avatar, String lifeCycle) {
			mUid = uid;
			mNick = nick;
			mAvatar = avatar;
			mLifeCycle = lifeCycle;
			if (Boolean.FALSE) {
				System.out.println(Hack.class);
			}
		}

		public boolean isMute(){
			return mIsMuted == STATUS_MUTE;
		}

		public void setMuted(boolean muted){
			mIsMuted = muted ? STATUS_MUTE : STATUS_UN_MUTE;
		}

		/**
		 * Values of is_muted: 1 reads as muted, and 0 or any other value reads as not muted.
		 */
		public static final int STATUS_UN_MUTE = 0;
		public static final int STATUS_MUTE = 1;
	}

	@Override
	public String getId() {
		return String.valueOf(mCommentId);
	}

	@Override
	public boolean isLike() {
		return likeState == 1;
	}

	@Override
	public void setLike(boolean like) {
		likeState = like? 1:0;
	}

	@Override
	public String getLikeCount() {
		return mLikecount;
	}

	@Override
	public int getLikeCountInt() {
		return mLikecountInt;
	}

	/**
	 * && binds tighter than ||, so this runs when the string is all digits or when the int is 0.
	 * It increments the int and rewrites the string from it: int 4 and "4" become 5 and "5". A
	 * string such as "1.2k" is left alone unless the int is 0.
	 */
	@Override
	public void onAddLikeCount() {
		if (!TextUtils.isEmpty(mLikecount)
				&& TextUtils.isDigitsOnly(mLikecount) || mLikecountInt == 0) {
			mLikecount = String.valueOf(++mLikecountInt);
		}
	}

	/**
	 * Runs only when the string is all digits and the int is above 0, so the count never goes
	 * below zero; 1 and "1" become 0 and "0".
	 */
	@Override
	public void onDeleteLikeCount() {
		if (!TextUtils.isEmpty(mLikecount)
				&& TextUtils.isDigitsOnly(mLikecount) && mLikecountInt > 0) {
			mLikecount = String.valueOf(--mLikecountInt);
		}
	}

	/**
	 * Equal when both objects are exactly this class and the comment id, uid and parent uid match.
	 * Content and counts are ignored, so a refreshed copy of the same comment compares equal.
	 */
	@Override
	public boolean equals(Object o) {

		if (this == o)
			return true;
		if (o == null)
			return false;
		if (getClass() != o.getClass())
			return false;

		CommentModel other = (CommentModel) o;
		if (this.mCommentId == 0) {
			if (other.mCommentId != 0)
				return false;
		} else if (mCommentId != other.mCommentId)
			return false;
		if (mUid != other.mUid)
			return false;
		if (mParentUid != other.mParentUid)
			return false;

		return true;
	}

	/**
	 * Hashes the same three fields as equals, each through its decimal string, with 0 contributing
	 * 0, so equal objects get equal hashes.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (mCommentId==0?0:String.valueOf(mCommentId).hashCode());
		result = 31 * result + (mUid==0?0:String.valueOf(mUid).hashCode());
		result = 31 * result + (mParentUid==0?0:String.valueOf(mParentUid).hashCode());
		return result;
	}
}

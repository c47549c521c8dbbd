/*
 * Gson model for a single forum post, used both in list pages and inside PostDetail. It holds ids,
 * counts as display strings, int copies of the like and comment counts, the content fields,
 * author, poll, pins, the edit, reward and favorite flags, and the share URL. Only isFavorited
 * adds behavior: it compares the favorited flag with TYPE_IS_FAVORITED.
 */
package com.obterel.yuerbao.forum.postdetail.model;

import com.obterel.yuerbao.forum.home.model.Pins;
import com.obterel.yuerbao.forum.home.model.Poll;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;
import com.valsaro.android.nuwa.Hack;

import java.util.List;

public class PostModel extends BaseModel {

	/**
	 * Only favorited == 1 counts as favorited; 0 or any other value makes isFavorited return
	 * false.
	 */
	public static final int TYPE_IS_FAVORITED = 1;
	@SerializedName("post_id")
	public String mPostId;

	@SerializedName("op_uid")
	public String mOpUid;

	@SerializedName("member_count")
	public String mMembercount;

	@SerializedName("like_count")
	public String mLikecount;

	@SerializedName("like_count_int")
	public int mLikecountInt;

	@SerializedName("liked")
	public int mLiked;

	@SerializedName("comment_count")
	public String mCommentcount;

	@SerializedName("comment_count_int")
	public int mCommentcountInt;

	@SerializedName("share_count")
	public String mSharecount;

	@SerializedName("share_url")
	public String shareUrl;

	@SerializedName("subject")
	public String mSubject;

	@SerializedName("summary")
	public String mSummary;

	@SerializedName("content")
	public String mContent;

	@SerializedName("img")
	public String mImg;

	@SerializedName("type")
	public String mType;

	@SerializedName("update_at")
	public String mUpdateAt;

	@SerializedName("user")
	public UserModel mUser;

	@SerializedName("poll")
	public Poll mPoll;

	@SerializedName("can_edit")
	public int canEdit;

	@SerializedName("pins")
	public List<Pins> mPins;

	@SerializedName("h5")
	public String mHtml;

	//是否显示加精图标和经验值
	@SerializedName("is_rewarded")
	public int mIsRewarded;

	@SerializedName("imgs")
	public List<String> mImgs;

	@SerializedName("favorited")
	public int mFavorited;

	public PostModel() {
		if (Boolean.FALSE) {
			System.out.println(Hack.class);
		}
	}

	public boolean isFavorited(){
		return mFavorited == TYPE_IS_FAVORITED;
	}

}

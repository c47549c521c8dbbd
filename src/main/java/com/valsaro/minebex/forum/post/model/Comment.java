/*
 * Gson model of a forum comment or reply. It carries author data, like state, child replies and
 * flags that the server sends as 0/1 ints. It serves LikeHelper through the Likeable methods,
 * which keep the int and text like counts in step, and analytics through IdAnalyse, keyed by the
 * comment id. Equality and hashing rest only on mCommentId, so two comments with the same id count
 * as one item in collections. Mute state lives in the nested UserBean, which is built from the
 * flat author fields when the server sent none.
 */
package com.valsaro.minebex.forum.post.model;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.analyse.IdAnalyse;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.minebex.forum.post.LikeHelper;
import com.valsaro.minebex.forum.utils.ForumViewHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Comment extends ApiError implements IdAnalyse, LikeHelper.Likeable {

    @SerializedName("uid")
    public int mUid;

    @SerializedName("nick")
    public String mNick;

    @SerializedName("avatar")
    public String mAvatar;

    @SerializedName("life_cycle")
    public String mLifeCycle;

    @SerializedName("is_talent")
    public boolean isTalent;

    /**
     * Only 1 reads as liked in isLike; setLike writes 1 or 0.
     */
    @SerializedName("liked")
    public int mLikeState;

    /**
     * Display text of the like count; the like methods rewrite it only while it is all digits.
     */
    @SerializedName("like_count")
    public String mLikeCountStr;

    @SerializedName("like_count_int")
    public int mLikecountInt;

    @SerializedName("content")
    public String mContent;

    @SerializedName("ori_content")
    public String mOriContent;

    @SerializedName("post")
    public int mPost;

    @SerializedName("comment_id")
    public int mCommentId;

    /**
     * Nested replies, parsed recursively as Comment objects.
     */
    @SerializedName("child_comments")
    public List<Comment> mChildren;

    /**
     * Child count kept as text; changeChildCount does arithmetic on it only when it is all digits.
     */
    @SerializedName("child_count")
    public String mChildrencount;

    @SerializedName("child_count_more")
    public String mChildcountMore;

    @SerializedName("floor")
    public String mFloor;

    @SerializedName("parent_id")
    public int mParentId;

    @SerializedName("parent_nick")
    public String mParentNick;

    @SerializedName("expressions")
    public List<ExpressionItem> mExpressList;

    @SerializedName("floor_text")
    public String mFloorInfo;
 
    @SerializedName("comment_relation")
    public CommentRelation mCommentRelation;

    @SerializedName("imgs")
    public List<String> mImgs;

    @SerializedName("is_adopted")
    public int mIsAdopted;

    @SerializedName("is_post_owner")
    public int mIsPostOwner;

    @SerializedName("is_hot")
    public int mIsHotAnswer;

    @SerializedName("is_group_vice_owner")
    public int mIsGroupViceOwner;

    @SerializedName("is_group_owner")
    public int mIsGroupOwner;

    @SerializedName("update_at")
    public String mCreateAt;

    @SerializedName("subject")
    public String mSubject;

    /**
     * Author record carrying mute state; may be null, in which case setMuteStatus builds one.
     */
    @SerializedName("user")
    public UserBean mUser;


    @SerializedName("is_legendary")
    public int mLegendary;

    @SerializedName("top_user_url")
    public String mTopUserUrl;

    public static final int LEGENDERY = 1;
    /**
     * open_new_tab == 1  新开网页
     */
    public static final int OPEN_NEW_TAB = 1;
    /**
     * 点击后新开网页的标记
     */
    @SerializedName("open_new_tab")
    public int mOpenNewTab;
    /**
     * True only when is_top_user equals LEGENDERY, that is 1.
     */
    public boolean isTopUser(){
        return isTopUser == LEGENDERY;
    }
    @SerializedName("is_top_user")
    public int isTopUser;

    @Override
    public String analyseId() {
        // The comment id as a string; the other IdAnalyse methods here return null or do nothing.
        return mCommentId + "";
    }

    @Override
    public String analyseIdName() {
        return null;
    }

    @Override
    public void fillPagedMap(Map<Object, Object> map, HashMap<Object, IdAnalyse.PagedToStringList> hashMap) {

    }

    @Override
    public String analyseRecomId() {
        return null;
    }

    @Override
    public String analyseIdTrackData() {
        return null;
    }

    @Override
    public JsonObject getNeZha() {
        return null;
    }

    @Override
    public int getId() {
        return mCommentId;
    }

    @Override
    public boolean isLike() {
        return mLikeState == 1;
    }

    @Override
    public void setLike(boolean isLike) {
        mLikeState = isLike ? 1 : 0;
    }

    @Override
    public String getLikeCountStr() {
        return mLikeCountStr;
    }

    @Override
    public int getLikeCountInt() {
        return mLikecountInt;
    }

    @Override
    public void onAddLikeCount() {
        // Increments when the text is a plain number, or when the int count is 0, so a first like
        // works even with empty text. For example, count 0 and text "" give 1 and "1". Text that
        // is not all digits, with a nonzero count, leaves both unchanged.
        if ((!TextUtils.isEmpty(mLikeCountStr) && TextUtils.isDigitsOnly(mLikeCountStr)) || mLikecountInt == 0) {
            ++mLikecountInt;
            mLikeCountStr = String.valueOf(mLikecountInt);
        }
    }

    @Override
    public void onReduceLikeCount() {
        // Decrements only with numeric text and a positive count, so the count never drops below
        // zero; text that is not all digits leaves both unchanged.
        if (!TextUtils.isEmpty(mLikeCountStr) && TextUtils.isDigitsOnly(mLikeCountStr) && mLikecountInt > 0) {
            --mLikecountInt;
            mLikeCountStr = String.valueOf(mLikecountInt);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        Comment other = (Comment) obj;
        // Both branches come down to comparing ids, so equality depends on mCommentId alone.
        if (mCommentId == 0) {
            return other.mCommentId == 0;
        } else return mCommentId == other.mCommentId;
    }

    @Override
    public int hashCode() {
    	final int prime = 31;
    	int result = 1;
    	// Hashes the id's decimal string, or uses 0 for id 0, so equal ids give equal hashes; for
    	// example, id 0 gives 31.
    	result = prime * result + (mCommentId == 0 ? 0 : String.valueOf(mCommentId).hashCode());
	    return result;
    }

    /**
     * 改变评论数
     *
     * @param deltaCount 改变数量
     */
    public void changeChildCount(int deltaCount) {
        // Adds the delta to a numeric text count, so "4" with -1 gives "3". A missing or
        // non-numeric count is set, to "1", only when the delta is 1.
        if (!TextUtils.isEmpty(mChildrencount) && TextUtils.isDigitsOnly(mChildrencount)) {
            mChildrencount = String.valueOf(Integer.parseInt(mChildrencount) + deltaCount);
        } else if (deltaCount == 1) {
            // 现在没有子评论数，新增一条子评论
            mChildrencount = "1";
        }
    }

    public void changeChildCountMore(int deltaCount) {
        // Unlike changeChildCount, a missing or non-numeric value stays unchanged for every delta.
        if (!TextUtils.isEmpty(mChildcountMore) && TextUtils.isDigitsOnly(mChildcountMore)) {
            mChildcountMore = String.valueOf(Integer.parseInt(mChildcountMore) + deltaCount);
        }
    }

    /**
     * 获取表情Map
     */
    public Map getExpressionMap() {
        // Maps each expression code to its image; a later item with the same code overwrites an
        // earlier one, and the map stays empty when ForumViewHelper reports the list empty.
        Map eMap = new ArrayMap<>();
        if (ForumViewHelper.isListNotEmpty(mExpressList)) {
            for (ExpressionItem e : mExpressList) {
                eMap.put(e.code, e.img);
            }
        }
        return eMap;
    }

    public boolean hasAdopted() {
        return mIsAdopted == 1;
    }

    public void setAdopted() {
        mIsAdopted = 1;
    }

    public boolean isPostOwner() {
        return mIsPostOwner == 1;
    }

    public boolean isHotAnswer() {
        return mIsHotAnswer == 1;
    }

    public static class ExpressionItem {
        @SerializedName("img")
        public String img;

        @SerializedName("code")
        public String code;
    }

    public static class CommentRelation extends ApiError {
        @SerializedName("subject")
        public String mSubject;
        @SerializedName("excerpt")
        public String mExcerpt;
        @SerializedName("target_url")
        public String mTargetUrl;
    }

    /**
     * Author record that holds mute state as STATUS_MUTE or STATUS_UN_MUTE.
     */
    public static class UserBean extends ApiError {
        public static final int STATUS_UN_MUTE = 0;
        public static final int STATUS_MUTE = 1;

        public UserBean(String uid, String nick, String avatar, String life) {
            mUid = uid;
            mNick = nick;
            mAvatar = avatar;
            mLifeCycle = life;
        }

        @SerializedName("uid")
        public String mUid;

        @SerializedName("nick")
        public String mNick;

        @SerializedName("avatar")
        public String mAvatar;

        @SerializedName("life_cycle")
        public String mLifeCycle;

        @SerializedName("is_muted")
        public int mIsMuted;//禁言状态

        public boolean isMute(){
            return mIsMuted == STATUS_MUTE;
        }
        public void setIsMuted(boolean muted){
            mIsMuted = muted ? STATUS_MUTE : STATUS_UN_MUTE;
        }
    }

    /**
     * 设置禁言状态
     */
    public void setMuteStatus(boolean muted) {
        // Builds the user from the flat uid, nick, avatar and life cycle fields so the mute flag
        // has somewhere to live; an existing mUser is kept and only its flag changes.
        if(mUser == null) {
            mUser =  new UserBean(String.valueOf(mUid),mNick,mAvatar,mLifeCycle);
        }
        mUser.setIsMuted(muted);
    }
}

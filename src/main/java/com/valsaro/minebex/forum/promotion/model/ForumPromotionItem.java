/*
 * Holds one promotion entry, either a comment or a post, from JSON and can be sent through an
 * Android Parcel. Server fields come in through Gson. playStatus and mCountDownTime are set only
 * by the app, yet they travel through the parcel with the rest. The constructor and writeToParcel
 * must handle the fields in the same order.
 */
package com.valsaro.minebex.forum.promotion.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.minebex.forum.post.model.ForumCommonUser;

import java.util.List;

public class ForumPromotionItem extends ApiError implements Parcelable {
    /**
     * Value of mLikedStatus that means liked. CommentLikeRequest also uses it as its add-like
     * type.
     */
    public static final int TYPE_HAS_PRAISE = 1;
    /**
     * AUDIO_STATUS_ constants are the values stored in playStatus.
     */
    public static final int AUDIO_STATUS_STOP = 0;
    public static final int AUDIO_STATUS_PLAYING = 1;
    public static final int AUDIO_STATUS_PAUSE = 2;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A field added or moved in
     * one method must be matched in the other, or every later value is read into the wrong field.
     */
    protected ForumPromotionItem(Parcel parcel) {
        this.mCountDownTime = this.mAudioTime;
        mCommentId = parcel.readString();
        mContent = parcel.readString();
        mImg = parcel.readString();
        // Paired with writeStringList, so a null list written there comes back as null.
        mImgs = parcel.createStringArrayList();
        mLikedStatus = parcel.readInt();
        mLikeCountStr = parcel.readString();
        mLikeCountInt = parcel.readInt();
        mChildCommentCountStr = parcel.readString();
        mChildCommentCountInt = parcel.readInt();
        mPostId = parcel.readString();
        mSubject = parcel.readString();
        mAudioUrl = parcel.readString();
        mAudioTime = parcel.readInt();
        mCreatedAt = parcel.readString();
        playStatus = parcel.readInt();
        mCountDownTime = parcel.readInt();
        // Uses ForumCommonUser's class loader so the nested user object can be rebuilt.
        mUser = parcel.readParcelable(ForumCommonUser.class.getClassLoader());
    }

    /**
     * The raw Creator hands off to typed helpers, which build the item from the parcel and
     * allocate the array.
     */
    public static final Creator<ForumPromotionItem> CREATOR = new Creator() {
        @Override
        public Object[] newArray(int size) {
            return newItemArray(size);
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            return parseItem(parcel);
        }

        public ForumPromotionItem parseItem(Parcel parcel) {
            return new ForumPromotionItem(parcel);
        }

        public ForumPromotionItem[] newItemArray(int size) {
            return new ForumPromotionItem[size];
        }
    };

    /**
     * Writes in the same order the Parcel constructor reads. That includes playStatus and
     * mCountDownTime, so a half-played audio entry keeps its playback state after being parceled.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mCommentId);
        parcel.writeString(mContent);
        parcel.writeString(mImg);
        parcel.writeStringList(mImgs);
        parcel.writeInt(mLikedStatus);
        parcel.writeString(mLikeCountStr);
        parcel.writeInt(mLikeCountInt);
        parcel.writeString(mChildCommentCountStr);
        parcel.writeInt(mChildCommentCountInt);
        parcel.writeString(mPostId);
        parcel.writeString(mSubject);
        parcel.writeString(mAudioUrl);
        parcel.writeInt(mAudioTime);
        parcel.writeString(mCreatedAt);
        parcel.writeInt(playStatus);
        parcel.writeInt(mCountDownTime);
        parcel.writeParcelable(mUser,i);
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @SerializedName("comment_id")
    public String mCommentId;

    // 评论内容
    @SerializedName("content")
    public String mContent;

    @SerializedName("img")
    public String mImg;

    @SerializedName("imgs")
    public List<String> mImgs;

    @SerializedName("liked")
    public int mLikedStatus;
    /**
     * The like count comes both as text for display and as an int. They are separate fields, so
     * updating one leaves the other unchanged.
     */
    @SerializedName("like_count")
    public String mLikeCountStr;
    @SerializedName("like_count_int")
    public int mLikeCountInt;

    /**
     * Reply count, also kept as text plus int like the like count.
     */
    @SerializedName("child_count")
    public String mChildCommentCountStr;

    @SerializedName("child_count_int")
    public int mChildCommentCountInt;

    @SerializedName("post_id")
    public String mPostId;

    @SerializedName("subject")
    public String mSubject;

    @SerializedName("audio")
    public String mAudioUrl;

    @SerializedName("audio_time")
    public int mAudioTime;

    // app自定义语音播放秒数(倒计时)
    public int mCountDownTime;

    /**
     * 语音播放的状态
     * 0：停止;1:播放中;2:暂停
     */
    public int playStatus;


    /**
     * 是否点赞
     */
    public boolean isLike(){
        // Only the value 1 counts as liked; 0, 2 or any other value reads as not liked.
        return mLikedStatus == TYPE_HAS_PRAISE;
    }
    // 发布时间
    @SerializedName("created_at")
    public String mCreatedAt;

    // 评论用户信息
    @SerializedName("user")
    public ForumCommonUser mUser;
}

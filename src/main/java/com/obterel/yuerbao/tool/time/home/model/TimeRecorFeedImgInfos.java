/*
 * Holds one record's content for Gson: ids, times, baby age, location, text, images, comments and
 * like state. Server JSON fills it by the serialized names, and TimeRecordFeed(OrmMoment) also
 * fills it by hand for a local moment that has not been sent yet.
 */
package com.obterel.yuerbao.tool.time.home.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 记录item的model
 */

public class TimeRecorFeedImgInfos implements Serializable {

	@SerializedName("moment_id")
	public long mMomentId;//本moment的ID

	/**
	 * Seconds in the local path, since TimeRecordFeed divides the moment's millisecond sync time
	 * by 1000 before storing it here.
	 */
	@SerializedName("gmt_record")
	public long mRecordTime;//记录的时间eg:11111111111

	@SerializedName("baby_day")
	public String mBabyAge;//宝宝的年龄eg：4天6时

	@SerializedName("display_region")
	public String mLocation;//写的地址

	@SerializedName("type")
	public int mType;//状态

	@SerializedName("can_delete")
	public boolean mIsCanDelete;//是否可以删除，可以为true

	@SerializedName("gmt_modified")
	public long mModifiedTime;//修改时间

	/**
	 * For a local moment this is the photo list size, so it matches mImages.size().
	 */
	@SerializedName("img_count")
	public int mImgCount;//图片的数量

	@SerializedName("content")
	public String mImgTextContent;//想写的文字

	@SerializedName("is_like")
	public boolean mIsLike;//是否被本人点赞，点赞为true

	@SerializedName("feed_comments")
	public ArrayList<Comment> mComments;//评论

	@SerializedName("feed_imgs")
	public ArrayList<Image> mImages;//加的图片

	@SerializedName("relation_name")
	public String mWhoSend;//本人，则为封装的名字，其余的放显示名称

	@SerializedName("comment_count")
	public int mCommentCount;//评论数目

	@SerializedName("like_count")
	public int mLikeCount;//点赞数目

	@SerializedName("feed_like_users")
	public ArrayList<String> mLikeUsers;//点赞的用户

	// 事件名
	public String mEventName;

	/**
	 * Built from a local moment, only mImgUrl is set, holding a device photo path, and mImageId
	 * stays 0.
	 */
	public static class Image implements Serializable {

		@SerializedName("img_id")// 图片ID
		public long mImageId;

		@SerializedName("url")// 图片URL
		public String mImgUrl;

	}
}

/*
 * Represents one feed entry, either parsed by Gson from the server or built from a local OrmMoment
 * waiting to be sent. The nested TimeRecorFeedImgInfos holds the content, and the DatedItem date
 * is read from and written to that object's record time.
 */
package com.obterel.yuerbao.tool.time.home.model;

import com.obterel.yuerbao.tool.time.post.model.OrmMoment;
import com.obterel.yuerbao.tool.time.post.model.OrmPhoto;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TimeRecordFeed implements DatedItem, Serializable {

	@SerializedName("render_type")
	public int mRenderType;

	@SerializedName("moment_id")
	public long mMomentId;

	@SerializedName("gmt_create")
	public long mCreateTime;

	@SerializedName("feed_image")
	public TimeRecorFeedImgInfos mImgInfos;//记录的详情

	/**
	 * Reads through mImgInfos, so it needs a feed with "feed_image" present or one made by the
	 * OrmMoment constructor.
	 */
	@Override
	public long getDate() {
		return mImgInfos.mRecordTime;
	}

	/**
	 * Writes the nested record time and returns this, so calls can be chained.
	 */
	public DatedItem setDate(long date) {
		mImgInfos.mRecordTime = date;
		return this;
	}

	// 记录要发送的moment
	public long mDbMomentId;
	public long mBabyId;

	public TimeRecordFeed() {
	}

	public TimeRecordFeed(OrmMoment moment) {
		// The moment's sortOrder stands in both ids here, at top level and in mImgInfos.
		mMomentId = moment.sortOrder;
		mDbMomentId = moment.getId();
		// OrmMoment carries the baby id in updateTime, as MomentItem.toOrmMoment stores it.
		mBabyId = moment.getUpdateTime();

		TimeRecorFeedImgInfos imgInfos = new TimeRecorFeedImgInfos();
		imgInfos.mMomentId = moment.sortOrder;
		imgInfos.mEventName = moment.getTitle();
		imgInfos.mType = moment.getStatus();
		imgInfos.mImgTextContent = moment.getTags();
		imgInfos.mLocation = moment.getLocation();
		// Millisecond sync time becomes seconds, e.g. 1500000000123 gives 1500000000.
		imgInfos.mRecordTime = moment.getSyncTime() / 1000;
		// Hard-coded sender label for the user's own post, as the mWhoSend comment describes for
		// oneself.
		imgInfos.mWhoSend = "我";
		// Also seconds, taken from the current clock at construction, not from the moment.
		imgInfos.mModifiedTime = System.currentTimeMillis() / 1000;
		// A local moment is always marked deletable and unliked.
		imgInfos.mIsCanDelete = true;
		imgInfos.mImgCount = moment.getPhotos().size();
		imgInfos.mIsLike = false;

		ArrayList<TimeRecorFeedImgInfos.Image> list = new ArrayList<>();
		for (OrmPhoto photo : moment.getPhotos()) {
			TimeRecorFeedImgInfos.Image image = new TimeRecorFeedImgInfos.Image();
			// Each photo's local path goes in the url field, so image loading code receives a file
			// path.
			image.mImgUrl = photo.getPath();
			list.add(image);
		}
		imgInfos.mImages = list;

		mImgInfos = imgInfos;
	}

}

/*
 * Parses the paged time-record home reply: the feed items, extra flags and baby fan info. The
 * PageModel list accessor returns the feed items directly.
 */
package com.obterel.yuerbao.tool.time.home.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.frame.model.EmptyCheckable;
import com.valsaro.android.frame.model.PageModel;

import java.util.ArrayList;
import java.util.List;

public class TimeRecordResult extends PageModel<TimeRecordFeed> implements EmptyCheckable {

	@SerializedName("extra_info")
	public ExtraInfo mMoreInfo;

	@SerializedName("feed_items")
	public ArrayList<TimeRecordFeed> mFeedItems;

	@SerializedName("feed_baby_info")
	public FeedBabyInfo mFeedBabyInfo;

	/**
	 * Returns the parsed list as is, so it is null when "feed_items" is missing.
	 */
	@Override
	public List<TimeRecordFeed> getList() {
		return mFeedItems;
	}

	/**
	 * Always reports non-empty, whatever mFeedItems holds.
	 */
	@Override
	public boolean isEmpty() {
		return false;
	}

	/**
	 * Boolean flags from "extra_info", each false when its key is absent.
	 */
	public class ExtraInfo {
		@SerializedName("has_checkin")
		public boolean hasCheckin;

		@SerializedName("is_yuer_daily")
		public boolean isYuerDaily;

		@SerializedName("is_remind")
		public boolean isRemind;
	}

	/**
	 * Fan count plus a list of fans; only each fan's avatar is parsed.
	 */
	public class FeedBabyInfo {
		@SerializedName("fans_count")
		public int fansCount;

		@SerializedName("feed_fans")
		public ArrayList<FeedFan> feedFans;
	}

	public class FeedFan {
		@SerializedName("avatar")
		public String avatar;
	}

}

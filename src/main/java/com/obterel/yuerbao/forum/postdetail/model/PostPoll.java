/*
 * Gson model for a post's poll. It holds the subject, the total vote count as a string, integer
 * flags for multiple choice, expiry and whether the user has voted, a maximum number of choices,
 * and the options. Option.getWidth scales an option's bar by its share of a given total.
 * getOptionStrList collects option names in order.
 */
package com.obterel.yuerbao.forum.postdetail.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;
import com.valsaro.android.nuwa.Hack;
import com.valsaro.android.utils.DensityUtils;
import com.valsaro.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class PostPoll extends BaseModel {

	@SerializedName("subject")
	public String mSubject;

	@SerializedName("vote_count")
	public String mVoteCnt;

	@SerializedName("multiple")
	public int mMultiple;

	@SerializedName("has_expired")
	public int mHasExpired;

	@SerializedName("has_voted")
	public int mHasVoted;

	@SerializedName("options")
	public List<Option> mOptions;

	@SerializedName("maxchoices")
	public int mMaxChioces;

	public PostPoll() {
		if (Boolean.FALSE) {
			System.out.println(Hack.class);
		}
	}

	public class Option extends BaseModel{

		public boolean mSelected = false;

		@SerializedName("option_id")
		public int mOptionId;

		@SerializedName("option")
		public String mOptionName;

		@SerializedName("vote_count")
		public String mVoteCnt;

		@SerializedName("has_voted")
		public int mHasVoted;

		public Option() {
			if (Boolean.FALSE) {
				System.out.println(Hack.class);
			}
		}

		/**
		 * An option with zero votes gets a fixed 8dp stub. Otherwise the width is this option's
		 * votes divided by voteCount, times three quarters of the screen width: 30 of 120 votes on
		 * a 1080px screen gives 30/120 × 810 = 202px after truncation. Both strings must parse as
		 * integers.
		 */
		public int getWidth(Context context, String voteCount){
			int width = 0;

			if (Integer.parseInt(mVoteCnt) == 0) {
				width = DensityUtils.dip2px(context, 8.0f);
			} else {
				int fanwei = Integer.parseInt(voteCount);
				float max = (ScreenUtils.getScreenWidth() * 3 / 4.0f);
				width = (int) ((float) Integer.parseInt(mVoteCnt) / fanwei * max);
			}
			return width;
		}
	}

	/**
	 * Walks mOptions in order, so index i matches mOptions.get(i); mOptions must be non-null.
	 */
	public List<String> getOptionStrList(){
		List<String> strList = new ArrayList<>();
		for (Option m : mOptions){
			strList.add(m.mOptionName);
		}
		return strList;
	}
}

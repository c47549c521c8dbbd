/*
 * Holds either a due date or a baby birthday, stored in seconds, and renders it as a labelled
 * year/month/day string. The private constructor means instances come only from createInstance,
 * which turns a zero timestamp into null instead of an object.
 */
package com.obterel.yuerbao.forum.home.model;

import com.valsaro.android.netlibrary.model.BaseModel;

import java.util.Calendar;

public class BirthDayModel extends BaseModel {

	public static final int TYPE_BIRTH_DAY = 1;// 宝宝生日
	public static final int TYPE_DEU = 0;// 预产期

	private int mirthDayType;
	private long mBirthDayMilli;

	public int getMirthDayType() {
		return mirthDayType;
	}

	public long getmBirthDayMilli() {
		return mBirthDayMilli;
	}

	public String getBirthDayText() {
		String text = "";
		// Only type 0 gets the due-date label; TYPE_BIRTH_DAY and any other value get the birthday
		// label.
		text = mirthDayType == 0 ? "预产期" : "宝宝生日";
		// The stored value is in seconds, so it is scaled to milliseconds before formatting.
		return text + getDataStr(mBirthDayMilli * 1000);
	}

	public static BirthDayModel createInstance(int type, long milliSecond) {
		if (milliSecond == 0) {
			return null;
		} else {
			return new BirthDayModel(type, milliSecond);
		}
	}

	private BirthDayModel(int type, long milliSecond) {
		this.mirthDayType = type;
		this.mBirthDayMilli = milliSecond;
	}

	/**
	 * One shared Calendar serves every getDataStr call, and each call overwrites its time before
	 * reading fields.
	 */
	public static Calendar calendar = Calendar.getInstance();

	public static String getDataStr(long milliseconds) {
		calendar.setTimeInMillis(milliseconds);
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so January (0) becomes 1 in the text.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		return String.format("%d/%d/%d", year, month, day);
	}

}

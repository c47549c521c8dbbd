package com.valsaro.android.update.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.Calendar;

/**
 * 时间工具类
 */

public final class DateUtils {

	/**
	 * 字节单位
	 */
	private static final String[] UNITS = { "b", "KB", "MB", "GB", "TB" };

	/**
	 * To check if a time is in same day. For example, 1405266191161 is in the
	 * same day with 1405265623303
	 *
	 * @param time
	 * @return
	 */
	public static boolean isSameDay(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);

		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis());
		// Compares year, month and day in the local calendar as strings. MONTH is zero-based on
		// both sides, so equal dates still match. Any time outside today, past or future, gives
		// false.
		String time1 = "" + cal.get(Calendar.YEAR) + "-" + cal.get(Calendar.MONTH)
				+ "-" + cal.get(Calendar.DAY_OF_MONTH);
		String time2 = "" + now.get(Calendar.YEAR) + "-" + now.get(Calendar.MONTH)
				+ "-" + now.get(Calendar.DAY_OF_MONTH);
		Log.d("UIUtils", "time1: " + time1 + ", time2: " + time2);
		return TextUtils.equals(time1, time2);
	}

}

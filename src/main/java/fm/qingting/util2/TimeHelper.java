/*
 * Converts clock times to seconds since midnight and maps a weekday plus seconds to epoch millis
 * within the current week. It also formats that moment as a compact string. Today's midnight is
 * cached in static fields and is reused until a full day has passed.
 */
package fm.qingting.util2;

import java.util.Calendar;

public class TimeHelper {

	public static final String FORMAT_YYYY_MM_DD = "yyyy-MM-dd";
	public static final String FORMAT_HH_MM_SS = "HH:mm:ss";
	public static final String FORMAT_HH_MM = "HH:mm";
	public static final String FORMAT_YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";
	public static final int TIME_SECOND_SLOT = 1000;

	/**
	 * 获取一天之中某秒的时间戳（距离零点的秒数）
	 */
	public static int getSecondsOfDay() {
		int todaySeconds = 0;
		Calendar c = Calendar.getInstance();
		// For 13:05:09 the result is 46800 + 300 + 9 = 47109.
		todaySeconds += c.get(Calendar.HOUR_OF_DAY) * 60 * 60;
		todaySeconds += c.get(Calendar.MINUTE) * 60;
		todaySeconds += c.get(Calendar.SECOND);
		return todaySeconds;
	}

	/**
	 * 将时间(HH:mm或HH:mm:ss)格式化成秒数
	 */
	public static int parseTimeToSeconds(String timeString) {
		int seconds = 0;
		// "07:30" gives 27000. Any other number of fields gives 0, and a non-numeric field throws
		// NumberFormatException.
		String[] timeArray = timeString.split(":");
		if (timeArray.length == 2) {
			seconds += Integer.parseInt(timeArray[0]) * 60 * 60;
			seconds += Integer.parseInt(timeArray[1]) * 60;
		} else if (timeArray.length == 3) {
			seconds += Integer.parseInt(timeArray[0]) * 60 * 60;
			seconds += Integer.parseInt(timeArray[1]) * 60;
			seconds += Integer.parseInt(timeArray[2]);
		}
		return seconds;
	}

	/**
	 * 获取星期xx和seconds对应的时间戳
	 * 
	 * @param day
	 *            1-7表示星期日到星期六
	 * @param seconds
	 *            距离零点的秒数
	 */
	public static long getTimestampForDay(int day, long seconds) {
		int dayOfWeek = getDayOfWeek();
		long timestamp = 0;
		// Wraparound cases: on Sunday, day 7 means yesterday, not six days ahead; on Saturday, day
		// 1 means tomorrow.
		if (dayOfWeek == Calendar.SUNDAY && day == 7) {
			timestamp = getTodayStartMillis() - dayMillis + seconds * 1000;
		} else if (dayOfWeek == Calendar.SATURDAY && day == 1) {
			timestamp = getTodayStartMillis() + dayMillis + seconds * 1000;
		} else {
			long todayStartTimestamp = getTodayStartMillis();
			// Otherwise the offset stays within the current Sunday-to-Saturday week; for example,
			// on Tuesday (3), day 5 lands two days ahead.
			timestamp = todayStartTimestamp + (day - dayOfWeek) * dayMillis + seconds * 1000;
		}
		return timestamp;
	}

	/**
	 * The result is the year modulo 100, then M and the month (1-based), D and the day of month, h
	 * and a two-digit hour, m and a two-digit minute, and a literal s0; seconds are never shown.
	 */
	public static String formatTimestamp(int dayType, int seconds) {
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(getTimestampForDay(dayType, seconds));
		String t = "";
		t += time.get(Calendar.YEAR) % 100;
		t += "M" + (time.get(Calendar.MONTH) + 1);
		t += "D" + time.get(Calendar.DATE);
		t += "h" + String.format("%02d", time.get(Calendar.HOUR_OF_DAY));
		t += "m" + String.format("%02d", time.get(Calendar.MINUTE));
		t += "s" + "0";
		return t;
	}

	/**
	 * 获取今天是星期几 1-7表示星期日到星期六
	 */
	public static int getDayOfWeek() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * 86,400,000 ms.
	 */
	private static long dayMillis = 24 * 3600 * 1000;
	private static long lastMidnightMillis = 0;

	/**
	 * 获取今天零点的时间戳
	 */
	private static long getTodayStartMillis() {
		// Recomputed when nothing is cached yet or when the current time has reached the cached
		// midnight plus 24 hours.
		if (lastMidnightMillis == 0 || lastMidnightMillis + dayMillis <= System.currentTimeMillis()) {
			Calendar today = Calendar.getInstance();
			today.set(Calendar.HOUR_OF_DAY, 0);
			today.set(Calendar.MINUTE, 0);
			today.set(Calendar.SECOND, 0);
			today.set(Calendar.MILLISECOND, 0);
			lastMidnightMillis = today.getTimeInMillis();
		}
		return lastMidnightMillis;
	}

}

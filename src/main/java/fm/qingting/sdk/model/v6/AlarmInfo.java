/*
 * Models an alarm: a time of day in seconds, an on/off state, a bitmask of weekdays, and the
 * ringtone and channel to play. The mask constants use bit 0 for Sunday through bit 6 for
 * Saturday. getRepeat turns the mask into display text, and getTimerTimeMillis reports whether the
 * alarm still fires today. String setters store "" in place of null.
 */
package fm.qingting.sdk.model.v6;

import fm.qingting.AlarmTimeUtils;

public class AlarmInfo extends BaseInfo {
	
	public static final int DAY_MASK_SUN = 0x01;
	public static final int DAY_MASK_MON = 0x02;
	public static final int DAY_MASK_TUE = 0x04;
	public static final int DAY_MASK_WED = 0x08;
	public static final int DAY_MASK_THU = 0x10;
	public static final int DAY_MASK_FRI = 0x20;
	public static final int DAY_MASK_SAT = 0x40;

	public static final int DAY_MASK_WEEK = 0x7F;
	public static final int DAY_MASK_WORK = 0x3E;
	
	/**
	 * Index 0 is no day, 1 to 7 are Sunday to Saturday, 8 is the workday mask and 9 is the whole
	 * week. setDay and removeDay take these indexes.
	 */
	public static final int[] DAY_MASK_ARRAY = new int[] {
		0x00, 0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, 0x3E, 0x7F
	};

	/**
	 * Indexes 1 to 7 line up with DAY_MASK_ARRAY slots 1 to 7.
	 */
	private static final String[] weekdayNames = {
		"", "周日", "周一", "周二", "周三", "周四", "周五", "周六"
	};
	
	public enum AlarmState {
		ON, OFF
	};
	
	
	private int clockTime;	// 时间:距离00:00的秒数
	private AlarmState state = AlarmState.ON;
	private int maskOfDays;

	private String ringtoneIdentity;
	private String ringtoneName;
	
	private String channelType;
	private String channelIdentity;
	private String channelName;

	public String getChannelIdentity() {
		return channelIdentity;
	}

	public String getChannelName() {
		return channelName;
	}

	public String getChannelType() {
		return channelType;
	}

	public int getClockTime() {
		return clockTime;
	}

	public int getHourTime() {
		// Example: clockTime 27000 gives 27000 / 3600 = 7 hours.
		return clockTime / 3600;
	}

	@Override
	public String getIdentity() {
		// Built from the type and clock time only, so two alarms at the same second share an
		// identity.
		return getType() + "+" + clockTime;
	}

	public int getMaskOfDays() {
		return maskOfDays;
	}

	public int getMinuteTime() {
		// Example: 27000 % 3600 = 1800, and 1800 / 60 = 30 minutes.
		return (clockTime % 3600) / 60;
	}

	/** 重复模式显示字符串 */
	public String getRepeat(){
		String rep = "";
		
		if (maskOfDays == DAY_MASK_WEEK){
			rep = "每天";
		}else if (maskOfDays == DAY_MASK_WORK){
			rep = "工作日";
		}else{
			// Monday to Saturday are listed first and Sunday is appended last. For example, mask
			// 0x03 gives Monday's name, then Sunday's, each prefixed by two spaces.
			for (int i=2; i<=7; i++){
				if ((maskOfDays & DAY_MASK_ARRAY[i]) != 0){
					rep += "  " + weekdayNames[i];
				}
			}
			if ((maskOfDays & DAY_MASK_ARRAY[1]) != 0){
				rep += "  " + weekdayNames[1];
			}
		}
		
		return rep;
	}

	public String getRingtoneIdentity() {
		return ringtoneIdentity;
	}

	public String getRingtoneName() {
		return ringtoneName;
	}

	public AlarmState getState() {
		return state;
	}
	
	/**
	 * Returns Long.MAX_VALUE when the alarm is off, today's bit is clear, or today's time has
	 * already been reached. Otherwise it returns today's firing time from AlarmTimeUtils.
	 */
	public long getTimerTimeMillis(){
		if (state != AlarmState.ON){
			return Long.MAX_VALUE;
		}
		if ((maskOfDays & DAY_MASK_ARRAY[AlarmTimeUtils.currentDayIndex()]) == 0){
			return Long.MAX_VALUE;
		}
		if (clockTime <= AlarmTimeUtils.currentSecondsOfDay()){
			return Long.MAX_VALUE;
		}
		
		return AlarmTimeUtils.getTimeMillis(AlarmTimeUtils.currentDayIndex(), clockTime);
	}

	@Override
	public String getType() {
		return "Alarm";
	}

	@Override
	public String getUplevelType() {
		return "";
	}

	/**
	 * Clears the bits only if any are set, and never turns a bit on. dayOffset must be 0 to
	 * 9.
	 */
	public void removeDay(int dayOffset){
		if ((maskOfDays & DAY_MASK_ARRAY[dayOffset]) != 0) maskOfDays &= ~DAY_MASK_ARRAY[dayOffset];
	}
	
	public void setChannelIdentity(String channelIdentity) {
		if(channelIdentity == null){
			this.channelIdentity = "";
		}
		else{
			this.channelIdentity = channelIdentity;
		}
	}

	public void setChannelName(String channelName) {
		if(channelName == null){
			this.channelName = "";
		}
		else{
			this.channelName = channelName;
		}
	}

	public void setChannelType(String channelType) {
		if(channelType == null){
			this.channelType = "";
		}
		else{
			this.channelType = channelType;
		}
	}

	public void setClockime(int clockime) {
		this.clockTime = clockime;
	}
	
	public void setClockTime(int clockTime) {
		this.clockTime = clockTime;
	}

	public void setDay(int dayOffset){
		// Sets a day's bits without clearing others. Index 8 or 9 sets several days at once.
		maskOfDays |= DAY_MASK_ARRAY[dayOffset];
	}
	
	public void setMaskOfDays(int maskOfDays) {
		this.maskOfDays = maskOfDays;
	}

	public void setRingtoneIdentity(String ringtoneIdentity) {
		if(ringtoneIdentity == null){
			this.ringtoneIdentity = "";
		}
		else{
			this.ringtoneIdentity = ringtoneIdentity;
		}
	}

	public void setRingtoneName(String ringtoneName) {
		if(ringtoneName == null){
			this.ringtoneName = "";
		}
		else{
			this.ringtoneName = ringtoneName;
		}
	}

	public void setState(AlarmState alarmState) {
		state = alarmState;
	}
	
}

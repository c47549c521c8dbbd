/*
 * Models one program on a live channel's schedule and decides how it can be played. fromJson reads
 * times, ids, type, chat group, hosts and media id, but not the day of week, which must be
 * supplied through setDayOfWeek before getPlayPath or getRelative give meaningful answers.
 * getPlayPath compares the current day and clock time from AlarmTimeUtils with the program's day
 * and times to pick a live address, a replay address from getReplayPath, or the marker
 * "NO_PLAY_URL".
 */
package fm.qingting.sdk.model.v6;

import android.content.Context;

import fm.qingting.AlarmTimeUtils;
import fm.qingting.PlayUrlManager;
import fm.qingting.sdk.Bitrate;
import fm.qingting.sdk.model.v6.MediaConstants.InfoType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveProgramInfo extends ProgramInfo {
	/**
	 * toString returns a Chinese label for each value; YESTERDAY is the default branch.
	 */
	public enum RelativeTime {
		YESTERDAY, TODAY, TOMORROW;

		public String toString() {
			String desc;
			switch (this) {
			case TODAY:
				desc = "今天";
				break;
			case TOMORROW:
				desc = "明天";
				break;
			default:
				desc = "昨天";
			}
			return desc;
		}
	}

	private String mStartTime;
	private String mEndTime;
	private ArrayList mProgramHosts;
	private int mMediaId;
	private int mDayOfWeek;

	private String toDayTime(String clockTime) {
		String dayTime = AlarmTimeUtils.formatDayTime(mDayOfWeek, AlarmTimeUtils.parseClockTime(clockTime));
		return dayTime;
	}

	/**
	 * 判断是否是直播节目
	 * 
	 * @param json
	 * @return 类型为直播节目或节目单时返回true
	 */
	public static boolean isValid(JSONObject json) {
		// Any exception, such as a missing type key, leaves the result false; the comparison
		// ignores case.
		boolean isValid = false;
		try {
			String type = json.getString("type");
			if (type.equalsIgnoreCase(InfoType.TYPE_LIVE_PROGRAM) || type.equalsIgnoreCase(InfoType.TYPE_LIVE_PROGRAM_PLAYBILL)) {
				isValid = true;
			}
		} catch (Exception e) {

		}
		return isValid;
	}

	@Override
	public void fromJson(JSONObject json) throws JSONException {
		super.fromJson(json);
		// Overrides whatever type the parent parse set, while the raw JSON type, which may be
		// playbill, is kept separately as the program type.
		setType(InfoType.TYPE_LIVE_PROGRAM);
		setStartTime(json.getString("start_time"));
		setEndTime(json.getString("end_time"));
		setDuration(json.getInt("duration"));
		setChannelId(Integer.toString(json.getInt("channel_id")));
		setProgramId(Integer.toString(json.getInt("program_id")));
		setProgramType(json.getString("type"));
		setChatGroupId(json.getLong("chatgroup_id"));
		if (json.has("detail")) {
			JSONObject detail = json.getJSONObject("detail");
			if (detail.has("broadcasters") == true) {
				// A new list replaces earlier hosts only when broadcasters is present; otherwise
				// mProgramHosts keeps its previous value, null on a fresh object.
				mProgramHosts = new ArrayList();
				try {
					JSONArray jsonArray = detail.getJSONArray("broadcasters");
					int count = jsonArray.length();
					for (int i = 0; i < count; i++) {
						ProgramHostInfo hostInfo = new ProgramHostInfo();
						hostInfo.fromJson(jsonArray.getJSONObject(i));
						hostInfo.setBelongRadio(this.getId());
						mProgramHosts.add(hostInfo);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (json.has("mediainfo")) {
			JSONObject mediaInfo = json.getJSONObject("mediainfo");
			// Only the id of mediainfo is kept; without that object mMediaId stays at its earlier
			// value.
			int id = mediaInfo.getInt("id");
			setMediaId(id);
		}
	}

	public int getDayOfWeek() {
		return mDayOfWeek;
	}

	public String getEndTime() {
		return mEndTime;
	}

	public final String getListIdentityOfBroadcaster() {
		return getIdentity() + "+broadcaster";
	}

	public int getMediaId() {
		return mMediaId;
	}

	/**
	 * 今天的节目在时间段内走直播，结束后走回听，未开始则无播放地址。<br/>
	 * 其他日期的节目已播出的走回听，未播出的无播放地址。
	 */
	@Override
	public String getPlayPath(Context context, Bitrate bitrate) {
		int bitrateType = bitrate.getBitrate();
		int today = AlarmTimeUtils.getCurrentDayOfWeek();
		String result;
		// Same day: after the end time gives a replay, before the start gives no address, and the
		// window between, inclusive at both ends, gives the live address with the raw times.
		if (today == mDayOfWeek) {
			int currentTime = AlarmTimeUtils.getCurrentClockTime();
			if (currentTime > AlarmTimeUtils.parseClockTime(getEndTime())) {
				result = getReplayPath(context, bitrateType);
			} else if (currentTime < AlarmTimeUtils.parseClockTime(getStartTime())) {
				result = "NO_PLAY_URL";
			} else {
				result = PlayUrlManager.getInstance().buildPlayUrl(context, mMediaId, bitrateType, mStartTime, mEndTime);
			}
		} else if (today == 1 && mDayOfWeek == 7) {
			result = getReplayPath(context, bitrateType);
		} else if (today == 7 && mDayOfWeek == 1) {
			result = "NO_PLAY_URL";
		} else if (today > mDayOfWeek) {
			result = getReplayPath(context, bitrateType);
		} else {
			result = "NO_PLAY_URL";
		}
		return result;
	}

	public final RelativeTime getRelative() {
		int today = AlarmTimeUtils.getCurrentDayOfWeek();
		RelativeTime relativeTime;
		if (today == mDayOfWeek) {
			relativeTime = RelativeTime.TODAY;
		} else if (today % 7 + 1 == mDayOfWeek) {
			relativeTime = RelativeTime.TOMORROW;
		} else {
			relativeTime = RelativeTime.YESTERDAY;
		}
		return relativeTime;
	}

	/**
	 * 按节目所在的星期组装回听地址
	 * 
	 * @param context
	 * @param bitrateType
	 * @return 回听地址
	 */
	public final String getReplayPath(Context context, int bitrateType) {
		// Unlike the live branch of getPlayPath, both times are first combined with the program's
		// day through toDayTime.
		return PlayUrlManager.getInstance().buildPlayUrl(context, mMediaId, bitrateType, toDayTime(mStartTime), toDayTime(mEndTime));
	}

	public String getStartTime() {
		return mStartTime;
	}

	@Override
	public String getUplevelId() {
		return getChannelId();
	}

	@Override
	public String getUplevelType() {
		return InfoType.TYPE_LIVE_CHANNEL;
	}

	@Override
	public boolean isLive() {
		// Checks only the clock time, inclusive at both ends, and ignores the day of week, so a
		// program from another day in the same slot also reports live.
		int currentTime = AlarmTimeUtils.getCurrentClockTime();
		if (currentTime >= AlarmTimeUtils.parseClockTime(getStartTime()) && currentTime <= AlarmTimeUtils.parseClockTime(getEndTime())) {
			return true;
		} else {
			return false;
		}
	}

	public void setDayOfWeek(int dayOfWeek) {
		this.mDayOfWeek = dayOfWeek;
	}

	public void setEndTime(String endTime) {
		this.mEndTime = endTime;
	}

	public void setMediaId(int mMediaId) {
		this.mMediaId = mMediaId;
	}

	public void setStartTime(String startTime) {
		this.mStartTime = startTime;
	}

	@Override
	public String toString() {
		return "LiveProgramInfo{" + "mStartTime='" + mStartTime + '\'' + ", mEndTime='" + mEndTime + '\'' + ", mProgramHosts="
				+ mProgramHosts + ", mMediaId=" + mMediaId + ", mDayOfWeek=" + mDayOfWeek + '}';
	}
}

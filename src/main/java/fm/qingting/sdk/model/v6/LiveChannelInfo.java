/*
 * Describes a live channel and builds its stream addresses. The constructor creates an empty
 * MediaInfo and sets the live-channel type; fromJson then fills the inherited channel fields, this
 * class's own fields and that MediaInfo from the nested mediainfo object. The two path methods
 * hand the media id and the chosen bitrate to the PlayUrlManager singleton, so their addresses
 * depend on mediainfo having been parsed or a MediaInfo set.
 */
package fm.qingting.sdk.model.v6;

import android.content.Context;

import fm.qingting.PlayUrlManager;
import fm.qingting.sdk.Bitrate;
import fm.qingting.sdk.model.v6.MediaConstants.InfoType;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveChannelInfo extends ChannelInfo {
	private int audienceCount;
	private String freq;
	private MediaInfo mediaInfo;

	public LiveChannelInfo() {
		// Created here so fromJson can fill it in place; replacing it through setMediaInfo changes
		// which id the path methods use.
		mediaInfo = new MediaInfo();
		setType(InfoType.TYPE_LIVE_CHANNEL);
	}

	@Override
	public void fromJson(JSONObject json) throws JSONException {
		super.fromJson(json);
		setDescription(json.getString("description"));
		setUpdateTime(json.getString("update_time"));
		setCategoryId(json.getInt("category_id"));
		setChatGroupId(json.getInt("chatgroup_id"));
		// 只有该目录下的频道带有频率和收听人数
		if (5 == getCategoryId()) {
			setFreq(json.getString("freq"));
			setAudienceCount(json.getInt("audience_count"));
		}
		// Required: a missing mediainfo object throws JSONException after the other fields have
		// already been set.
		mediaInfo.fromJson(json.getJSONObject("mediainfo"));
	}

	public int getAudienceCount() {
		return audienceCount;
	}

	public String getFreq() {
		return freq;
	}

	public final String getLivePlayPath(Context pContext, Bitrate pBitrate) {
		// Passes empty start and end times, unlike the replay path, which supplies a date and a
		// time window.
		return PlayUrlManager.getInstance().buildPlayUrl(pContext, mediaInfo.getId(), pBitrate.getBitrate(), "", "");
	}

	public MediaInfo getMediaInfo() {
		return mediaInfo;
	}

	public final String getReplayPath(Context pContext, Bitrate pBitrate, int pYear, int pMouth, int pDay, String pStartTime, String pEndTime) {
		return PlayUrlManager.getInstance().buildReplayUrl(pContext, mediaInfo.getId(), pBitrate.getBitrate(), pYear, pMouth, pDay, pStartTime, pEndTime);
	}

	@Override
	public String getUplevelType() {
		return InfoType.TYPE_LIVE_CHANNEL;
	}

	public int getmAudienceCount() {
		return getAudienceCount();
	}

	public int getmChatGroupId() {
		return getChatGroupId();
	}

	public String getmDescription() {
		return getDescription();
	}

	public String getmFreq() {
		return getFreq();
	}

	public int getmId() {
		// Parses the inherited String id, e.g. "386" gives 386; a non-numeric id throws
		// NumberFormatException.
		return Integer.parseInt(getId());
	}

	public MediaInfo getmMediaInfo() {
		return getMediaInfo();
	}

	public String getmTitle() {
		return getTitle();
	}

	public String getmUpdateTime() {
		return getUpdateTime();
	}

	public void setAudienceCount(int mAudienceCount) {
		this.audienceCount = mAudienceCount;
	}

	public void setFreq(String mFreq) {
		this.freq = mFreq;
	}

	public void setMediaInfo(MediaInfo mMediaInfo) {
		this.mediaInfo = mMediaInfo;
	}

	public void setmAudienceCount(int audienceCount) {
		setAudienceCount(audienceCount);
	}

	public void setmChatGroupId(int chatGroupId) {
		setChatGroupId(chatGroupId);
	}

	public void setmDescription(String description) {
		setDescription(description);
	}

	public void setmFreq(String freq) {
		setFreq(freq);
	}

	public void setmId(int id) {
		setId(String.valueOf(id));
	}

	public void setmMediaInfo(MediaInfo mediaInfo) {
		setMediaInfo(mediaInfo);
	}

	public void setmTitle(String title) {
		setTitle(title);
	}

	public void setmUpdateTime(String updateTime) {
		setUpdateTime(updateTime);
	}
}

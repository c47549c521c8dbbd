/*
 * Holds a media id, an optional duration string and a map from bitrate to file path, filled from a
 * mediainfo JSON object.
 */
package fm.qingting.sdk.model.v6;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaInfo {
	private int id;
	private Map bitratesUrl;
	private String duration;

	public void fromJson(JSONObject json) throws JSONException {
		// id is required; duration is optional and keeps its earlier value, null on a new object,
		// when absent.
		setId(json.getInt("id"));
		if (json.has("duration")) {
			setDuration(json.getString("duration"));
		}
		// Only the presence of bitrates_url is checked. When it is present, each entry must have
		// bitrate and file_path or JSONException is thrown.
		if (json.has("bitrates_url")) {
			JSONArray bitrates = json.getJSONArray("bitrates_url");
			for (int i = 0; i < bitrates.length(); i++) {
				JSONObject item = bitrates.getJSONObject(i);
				putBiteratesUrl(item.getInt("bitrate"), item.getString("file_path"));
			}
		}
	}

	public Map getBitratesUrl() {
		return bitratesUrl;
	}

	public String getDuration() {
		return duration;
	}

	public int getId() {
		return id;
	}

	public Map getmBitratesUrl() {
		return bitratesUrl;
	}

	public String getmDurationString() {
		return duration;
	}

	public int getmId() {
		return id;
	}

	public void putBiteratesUrl(int bitrate, String url) {
		// Created on first use, so getBitratesUrl returns null until some bitrate is stored.
		if (bitratesUrl == null) {
			bitratesUrl = new HashMap();
		}
		// The int key is boxed to Integer; a repeated bitrate replaces the earlier path, and
		// fromJson never clears the map, so parsing again merges entries.
		bitratesUrl.put(bitrate, url);
	}

	public void setDuration(String mDurationString) {
		this.duration = mDurationString;
	}

	public void setId(int mId) {
		this.id = mId;
	}

	public void setmDurationString(String duration) {
		this.duration = duration;
	}

	public void setmId(int id) {
		this.id = id;
	}
}

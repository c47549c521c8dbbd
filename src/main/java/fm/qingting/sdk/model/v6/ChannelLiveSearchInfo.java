/*
 * Holds one live-channel search result. fromJson fills the shared search fields through the parent
 * class, then reads frequencies, audience count and keywords, and the plain and m-prefixed
 * accessors read and write the same three fields.
 */
package fm.qingting.sdk.model.v6;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelLiveSearchInfo extends SearchInfo {
	private int audienceCount;
	private String freqs;
	private String keyWords;

	@Override
	public void fromJson(JSONObject json) throws JSONException {
		// The parent fields are read first, then freqs, audience_count and keywords; all three are
		// required, since getString and getInt throw JSONException when a key is absent.
		super.fromJson(json);
		setFreqs(json.getString("freqs"));
		setAudienceCount(json.getInt("audience_count"));
		setKeyWords(json.getString("keywords"));
	}

	public int getAudienceCount() {
		return audienceCount;
	}

	public String getFreqs() {
		return freqs;
	}

	public String getKeyWords() {
		return keyWords;
	}

	public int getmAudienceCount() {
		return audienceCount;
	}

	/**
	 * Delegates to the inherited category id, so both names see one value.
	 */
	public int getmCategoryId() {
		return getCategoryId();
	}

	public String getmFreqs() {
		return freqs;
	}

	public String getmKeyWords() {
		return keyWords;
	}

	public void setAudienceCount(int mAudienceCount) {
		this.audienceCount = mAudienceCount;
	}

	public void setFreqs(String mFreqs) {
		this.freqs = mFreqs;
	}

	public void setKeyWords(String mKeyWords) {
		this.keyWords = mKeyWords;
	}

	public void setmAudienceCount(int audienceCount) {
		this.audienceCount = audienceCount;
	}

	public void setmCategoryId(int categoryId) {
		setCategoryId(categoryId);
	}

	public void setmFreqs(String freqs) {
		this.freqs = freqs;
	}

	public void setmKeyWords(String keyWords) {
		this.keyWords = keyWords;
	}
}

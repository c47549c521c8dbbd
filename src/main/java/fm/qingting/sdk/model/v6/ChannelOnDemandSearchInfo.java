/*
 * Holds one on-demand channel search result. fromJson fills the parent's search fields, then reads
 * star, keywords, update time and description, and each pair of plain and m-prefixed accessors
 * shares one field. The m-prefixed category accessors alone change type, exposing the inherited
 * int id as a String.
 */
package fm.qingting.sdk.model.v6;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelOnDemandSearchInfo extends SearchInfo {
	private String description;
	private String keyWords;
	private int star;
	private String updateTime;

	@Override
	public void fromJson(JSONObject json) throws JSONException {
		// Parent fields are parsed first; star, keywords, updatetime and description are all
		// required keys, so a missing one throws JSONException.
		super.fromJson(json);
		setStar(json.getInt("star"));
		setKeyWords(json.getString("keywords"));
		setUpdateTime(json.getString("updatetime"));
		setDescription(json.getString("description"));
	}

	public String getDescription() {
		return description;
	}

	public String getKeyWords() {
		return keyWords;
	}

	public int getStar() {
		return star;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	/**
	 * Converts the inherited int id, e.g. 12 becomes "12".
	 */
	public String getmCategoryId() {
		return String.valueOf(getCategoryId());
	}

	public String getmDescription() {
		return description;
	}

	public String getmKeyWords() {
		return keyWords;
	}

	public int getmStar() {
		return star;
	}

	public String getmUpdateTime() {
		return updateTime;
	}

	public void setDescription(String mDescription) {
		this.description = mDescription;
	}

	public void setKeyWords(String mKeyWords) {
		this.keyWords = mKeyWords;
	}

	public void setStar(int mStar) {
		this.star = mStar;
	}

	public void setUpdateTime(String mUpdateTime) {
		this.updateTime = mUpdateTime;
	}

	public void setmCategoryId(String categoryId) {
		// Integer.parseInt turns "12" into 12; a non-numeric or null string throws
		// NumberFormatException before the id is changed.
		setCategoryId(Integer.parseInt(categoryId));
	}

	public void setmDescription(String description) {
		this.description = description;
	}

	public void setmKeyWords(String keyWords) {
		this.keyWords = keyWords;
	}

	public void setmStar(int star) {
		this.star = star;
	}

	public void setmUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}

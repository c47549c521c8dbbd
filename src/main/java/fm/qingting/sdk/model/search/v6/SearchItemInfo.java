/*
 * Holds one search hit read from JSON. type, id, title and score are required, so a missing one
 * makes fromJson throw JSONException. Every other key is optional, and an absent key leaves its
 * field at its earlier or default value. totalScore is never set by fromJson, only by its setter.
 */
package fm.qingting.sdk.model.search.v6;

import fm.qingting.sdk.model.v6.BaseInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchItemInfo extends BaseInfo {
	private double score;
	private double totalScore;
	private String title;
	private String freq;
	private int categoryId;
	private String categoryName;
	private int parentId;
	private String parentName;
	private String parentType;
	private String cover;
	private String keywords;
	private String description;

	/**
	 * Rejects only null; keys are not checked, so an object lacking type or id passes here and
	 * fails later in fromJson.
	 */
	public static boolean isValid(JSONObject data) {
		return data != null;
	}

	@Override
	public void fromJson(JSONObject data) throws JSONException {
		setType(data.getString("type"));
		// The id is read as an int and kept as its decimal string, so 42 becomes "42"; a value
		// org.json cannot read as a number throws.
		setId(Integer.toString(data.getInt("id")));
		setTitle(data.getString("title"));
		setScore(data.getDouble("score"));
		// The JSON key is "freqs", plural, while the field is freq.
		if (data.has("freqs"))
			setFreq(data.getString("freqs"));
		if (data.has("category_id"))
			setCategoryId(data.getInt("category_id"));
		if (data.has("category_name"))
			setCategoryName(data.getString("category_name"));
		// Like category_id, this must be numeric or getInt throws, aborting the parse after the
		// fields already set.
		if (data.has("parent_id"))
			setParentId(data.getInt("parent_id"));
		if (data.has("parent_name"))
			setParentName(data.getString("parent_name"));
		if (data.has("parent_type"))
			setParentType(data.getString("parent_type"));
		if (data.has("cover"))
			setCover(data.getString("cover"));
		if (data.has("description"))
			setDescription(data.getString("description"));
		if (data.has("keywords"))
			setKeywords(data.getString("keywords"));
	}

	public int getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getCover() {
		return cover;
	}

	public String getDescription() {
		return description;
	}

	public String getFreq() {
		return freq;
	}

	public String getKeywords() {
		return keywords;
	}

	public int getParentId() {
		return parentId;
	}

	public String getParentName() {
		return parentName;
	}

	public String getParentType() {
		return parentType;
	}

	public double getScore() {
		return score;
	}

	public String getTitle() {
		return title;
	}

	public double getTotalScore() {
		return totalScore;
	}

	/**
	 * Always null for a search hit.
	 */
	@Override
	public String getUplevelType() {
		return null;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFreq(String freq) {
		this.freq = freq;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public void setParentType(String parentType) {
		this.parentType = parentType;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTotalScore(double totalScore) {
		this.totalScore = totalScore;
	}
}

/*
 * Serves as the abstract base for channel models parsed from JSON. It holds the category id, type,
 * description, chat group id and a map of thumbnail URLs, with a 24-hour expiry. Its parent type
 * is "category". Thumbnails come from a nested JSON string and are read by key through the size
 * getters.
 */
package fm.qingting.sdk.model.v6;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import fm.qingting.SdkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ChannelInfo extends BaseInfo {

	private int categoryId;
	private String categoryAttributes;
	/**
	 * Starts empty, so the thumb getters return null until thumbnails are parsed or when keys are
	 * absent.
	 */
	private Map thumbs = new HashMap();

	private String description;

	private int chatGroupId;

	public ChannelInfo() {
		// 86400000 ms is 24 hours from creation.
		expiredTime = (System.currentTimeMillis() + 86400000L);
	}

	@Override
	public void fromJson(JSONObject jso) throws JSONException {
		// Every key read below is required; a missing one throws JSONException.
		super.fromJson(jso);
		
		setDescription(jso.getString("description"));
		setUpdateTime(jso.getString("update_time"));
		setChatGroupId(jso.getInt("chatgroup_id"));
		
		String thumbStr = jso.getString("thumbs");
		// org.json returns the text "null" for a JSON null, so that case, in any letter case,
		// keeps the empty map.
		if ((thumbStr != null) && (!"null".equalsIgnoreCase(thumbStr))) {
			thumbs = SdkUtils.jsonToMap(NBSJSONObjectInstrumentation.init(thumbStr));
		}
		
		setCategoryId(jso.getInt("category_id"));
		setType(jso.getString("type"));
	}

	/**
	 * Returns the same field as getCategoryAttributes. fromJson does not fill it; only
	 * setCategoryAttributes does.
	 */
	public String getAttrs() {
		return categoryAttributes;
	}

	public String getCategoryAttributes() {
		return categoryAttributes;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public int getChatGroupId() {
		return chatGroupId;
	}

	public String getDescription() {
		return description;
	}

	public String getLargeThumb() {
    	// The cast requires that the map holds a String under this key.
    	return (String) thumbs.get("large_thumb");
	}

    public String getMediumThumb() {
    	return (String) thumbs.get("medium_thumb");
	}
	
    public String getSmallThumb() {
    	return (String) thumbs.get("small_thumb");
	}

	public Map getThumbs() {
		return thumbs;
	}

	@Override
	public String getUplevelType() {
		return "category";
	}

	public int getmCategoryId() {
		return getCategoryId();
	}

	public Map getmThumbs() {
		return thumbs;
	}

	public void setCategoryAttributes(String categoryAttributes) {
		this.categoryAttributes = categoryAttributes;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public void setChatGroupId(int chatGroupId) {
		this.chatGroupId = chatGroupId;
	}

	public final void setDescription(String description) {
		// Null is stored as "", so getDescription never returns null after this setter runs.
		this.description = ((description == null) ? "" : description);
	}

	public void setmCategoryId(int categoryId) {
		setCategoryId(categoryId);
	}

}

/*
 * Models one activity entry parsed from JSON and shown through ContentInterface. Its avatar is the
 * thumb URL, its display name is the title, and its type is "activity".
 */
package fm.qingting.sdk.model.v6;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityInfo extends BaseInfo implements ContentInterface {

	private String description;
	private String network;
	private String thumb;
	private String url;

	/**
	 * Sets a default title and an expiry 86400000 ms (24 hours) after creation.
	 */
	public ActivityInfo() {
		setTitle("暂无活动介绍");
		expiredTime = System.currentTimeMillis() + 86400000L;
	}

	@Override
	public void fromJson(JSONObject jsonObject) throws JSONException {
		setId(Integer.toString(jsonObject.getInt("id")));
		setThumb(jsonObject.getString("thumb"));
		setUrl(jsonObject.getString("url"));
		setDescription(jsonObject.getString("description"));
		setNetwork(jsonObject.getString("network"));
	}

	@Override
	public String getCategoryId() {
		return null;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String getDisplayAvatarUrl() {
		return thumb;
	}

	@Override
	public String getDisplayName() {
		return getTitle();
	}

	public String getNetwork() {
		return network;
	}

	public String getThumb() {
		return thumb;
	}

	@Override
	public String getType() {
		return "activity";
	}

	@Override
	public String getUplevelType() {
		return null;
	}

	public String getUrl() {
		return url;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}

/*
 * Models a category parsed from JSON. It has a type, a section id and a 3-day expiry, and builds
 * its list identity from parent identity and type.
 */
package fm.qingting.sdk.model.v6;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryInfo extends BaseInfo {

	private int sectionId;
	
	public CategoryInfo() {
		this.setType("category");
		// 259200000 ms is 72 hours.
		this.expiredTime = (System.currentTimeMillis() + 259200000L);
	}

	@Override
	public void fromJson(JSONObject jso) throws JSONException {
		super.fromJson(jso);
		// Replaces the constructor's "category" with the JSON "type" value, which must be present.
		this.setType(jso.getString("type"));
		this.sectionId = jso.getInt("section_id");
	}

	public int getSectionId() {
		return this.sectionId;
	}

	@Override
	public String getUplevelListIdentity() {
		return getUplevelIdentity() + "+" + this.getType();
	}

	@Override
	public String getUplevelType() {
		return null;
	}

	public void setSectionId(int sectionId) {
		this.sectionId = sectionId;
	}

}

/*
 * Models one category's attribute group parsed from JSON: the category id and name plus an
 * AttributeInfo for each entry in its "values" array.
 */
package fm.qingting.sdk.model.v6;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryAttrInfo extends BaseInfo {

	private int categoryId;
	private String categoryName;
	private List attrList;

	/**
	 * Needs attrList, which only fromJson creates. Calling this first on a new object fails.
	 */
	public void addAttr(String id, String name, int sequence) {
		AttributeInfo attrInfo = new AttributeInfo();
		attrInfo.setAttrId(id);
		attrInfo.setAttrName(name);
		attrInfo.setAttrSequence(sequence);
		this.attrList.add(attrInfo);
	}

	@Override
	public void fromJson(JSONObject jso) throws JSONException {
		super.fromJson(jso);

		// A fresh list each parse, so parsing again drops attributes added before.
		this.attrList = new ArrayList();
		this.setType("category_attr");

		// JSON "id" is read both by super, as the string id, and here, as categoryId.
		this.categoryId = jso.getInt("id");
		this.categoryName = jso.getString("name");

		JSONArray valueArray = jso.getJSONArray("values");
		int j = valueArray.length();

		// Keeps the array's order. Each entry needs string "id", "name" and integer "sequence".
		for (int i = 0; i < j; i++) {
			JSONObject attr = valueArray.getJSONObject(i);
			addAttr(attr.getString("id"), attr.getString("name"), attr.getInt("sequence"));
		}
	}

	public List getAttrList() {
		return attrList;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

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

}

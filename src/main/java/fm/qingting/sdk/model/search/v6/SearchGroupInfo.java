/*
 * Builds a search result group from JSON: groupValue becomes the group type, and the nested
 * doclist supplies the maximum score and a list of SearchItemInfo objects, one per docs entry that
 * SearchItemInfo.isValid accepts.
 */
package fm.qingting.sdk.model.search.v6;

import fm.qingting.sdk.model.v6.BaseInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchGroupInfo extends BaseInfo {
	private String groupType;
	private double maxScore;
	private ArrayList items;

	@Override
	public void fromJson(JSONObject data) throws JSONException {
		if (data.has("groupValue"))
			setGroupType(data.getString("groupValue"));
		if (data.has("doclist")) {
			JSONObject doclist = data.getJSONObject("doclist");
			if (doclist.has("maxScore"))
				setMaxScore(doclist.getDouble("maxScore"));
			if (doclist.has("docs")) {
				JSONArray docs = doclist.getJSONArray("docs");
				// The list is replaced only when docs exists; without it an earlier list is kept,
				// or null on a fresh object.
				items = new ArrayList();
				for (int i = 0, c = docs.length(); i < c; i++) {
					// Assumes each entry is a JSON object; any other value fails this cast.
					JSONObject item = (JSONObject) docs.get(i);
					if (SearchItemInfo.isValid(item)) {
						SearchItemInfo sii = new SearchItemInfo();
						sii.fromJson(item);
						items.add(sii);
					}
				}
			}
		}
	}

	public String getGroupType() {
		return groupType;
	}

	public ArrayList getItems() {
		return items;
	}

	public double getMaxScore() {
		return maxScore;
	}

	@Override
	public String getUplevelType() {
		return null;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	public void setItems(ArrayList items) {
		this.items = items;
	}

	public void setMaxScore(double maxScore) {
		this.maxScore = maxScore;
	}
}

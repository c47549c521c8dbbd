/*
 * Models a recommendation group. fromJson reads a brief name, turns the recommends array into
 * RecommendOnDemandInfo objects through JsonUtils.parseList, and takes a category id and one
 * attribute from the redirect object. getCategoryId and setCategoryId work on that redirect
 * category id.
 */
package fm.qingting.sdk.model.v6;

import fm.qingting.JsonUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐信息
 */
public class RecommendInfo extends BaseInfo {

    private List recommends; // 装List<RecommendOnDemandInfo>

    private String briefName;

    private String redirectCategoryId;

    private String attribute;

    public RecommendInfo() {
    }

    @Override
    public void fromJson(JSONObject json) throws JSONException {
        super.fromJson(json);
        setBriefName(json.getString("brief_name"));
        recommends = JsonUtils.parseList(json.getJSONArray("recommends"),
                RecommendOnDemandInfo.class);
        JSONObject redirect = json.getJSONObject("redirect");
        redirectCategoryId = redirect.getString("category_id");
        JSONArray attributes = redirect.getJSONArray("attributes");
        // Only the first attribute is kept; an empty attributes array throws JSONException here.
        attribute = attributes.getString(0);
    }

    public String getAttribute() {
        return attribute;
    }

    public String getBriefName() {
        return briefName;
    }

    public String getCategoryId() {
        return redirectCategoryId;
    }

    public List getRecommends() {
        return recommends;
    }

    @Override
    public String getUplevelType() {
        return "";
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public void setBriefName(String briefName) {
        this.briefName = briefName;
    }

    public void setCategoryId(String categoryId) {
        this.redirectCategoryId = categoryId;
    }

}

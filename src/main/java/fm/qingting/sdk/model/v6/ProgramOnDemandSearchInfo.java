/*
 * Extends the common search result with the parent an on-demand program belongs to and its update
 * time. fromJson reads parent_id, parent_type, parent_name and updatetime after SearchInfo's base
 * keys. The m-prefixed accessors alias the same fields, and the category id pair delegates to
 * SearchInfo.
 */
package fm.qingting.sdk.model.v6;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgramOnDemandSearchInfo extends SearchInfo {

    private int parentId;

    private String parentType;

    private String parentName;

    /**
     * Kept as the raw string from the updatetime key, which is written without an underscore.
     */
    private String updateTime;

    @Override
    public void fromJson(JSONObject json) throws JSONException {
        // Base keys come first. Any missing key, or a parent_id that cannot be read as an int,
        // throws JSONException and leaves the fields set before it in place.
        super.fromJson(json);

        setParentId(json.getInt("parent_id"));
        setParentType(json.getString("parent_type"));
        setParentName(json.getString("parent_name"));
        setUpdateTime(json.getString("updatetime"));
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

    public String getUpdateTime() {
        return updateTime;
    }

    public int getmCategoryId() {
        return getCategoryId();
    }

    public int getmParentId() {
        return parentId;
    }

    public String getmParentName() {
        return parentName;
    }

    public String getmParentType() {
        return parentType;
    }

    public String getmUpdateTime() {
        return updateTime;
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

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setmCategoryId(int mCategoryId) {
        setCategoryId(mCategoryId);
    }

    public void setmParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setmParentName(String parentName) {
        this.parentName = parentName;
    }

    public void setmParentType(String parentType) {
        this.parentType = parentType;
    }

    public void setmUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}

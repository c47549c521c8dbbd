/*
 * Holds a parent reference, an integer id and a type string, read from parent_id and parent_type;
 * the m-prefixed accessors read and write the same two fields.
 */
package fm.qingting.sdk.model.v6;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentInfo {
    private int parentId;

    private String parentType;

    public void fromJson(JSONObject json) throws JSONException {
        // Both keys are required. parentId is set first, so a failure on parent_type throws
        // JSONException with the id already updated.
        setParentId(json.getInt("parent_id"));
        setParentType(json.getString("parent_type"));
    }

    public int getParentId() {
        return parentId;
    }

    public String getParentType() {
        return parentType;
    }

    public int getmParentId() {
        return parentId;
    }

    public String getmParentType() {
        return parentType;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setParentType(String parentType) {
        this.parentType = parentType;
    }

    public void setmParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setmParentType(String parentType) {
        this.parentType = parentType;
    }
}

/*
 * Models one entry of the full category list parsed from JSON: id, name, display sequence, section
 * id and category type. Its type is always "categories", and its list identity is built from the
 * parent identity, "+" and that type.
 */
package fm.qingting.sdk.model.v6;

import org.json.JSONException;
import org.json.JSONObject;

public class AllCategoriesInfo extends BaseInfo {
    private int categoryId;
    private String categoryName;
    private int categorySequence;
    private int categorySectionId;
    private String categoryType;

    @Override
    public void fromJson(JSONObject object) throws JSONException {
        super.fromJson(object);
        // Set after super.fromJson, so the fixed "categories" type holds no matter what the JSON
        // carries.
        this.setType("categories");
        // The id, name, sequence, section_id and type keys are all required; a missing one throws
        // JSONException.
        this.categoryId = object.getInt("id");
        this.categoryName = object.getString("name");
        this.categorySequence = object.getInt("sequence");
        this.categorySectionId = object.getInt("section_id");
        this.categoryType = object.getString("type");
    }

    public int getCategoryId() {
        return this.categoryId;
    }

    public String getCategoryName() {
        return this.categoryName;
    }

    public int getCategorySectionId() {
        return this.categorySectionId;
    }

    public int getCategorySequence() {
        return this.categorySequence;
    }

    public String getCategoryType() {
        return this.categoryType;
    }

    @Override
    public String getUplevelListIdentity() {
        return getUplevelIdentity() + "+" + getType();
    }

    @Override
    public String getUplevelType() {
        return null;
    }

    public void setCategoryId(int inCategoryId) {
        this.categoryId = inCategoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCategorySectionId(int inCategorySectionId) {
        this.categorySectionId = inCategorySectionId;
    }

    public void setCategorySequence(int categorySequence) {
        this.categorySequence = categorySequence;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    @Override
    public String toString() {
        return "AllCategoriesInfo{categoryId=" + this.categoryId + ", categoryName='" + this.categoryName + '\''
                + ", categorySequence=" + this.categorySequence + ", categorySectionId=" + this.categorySectionId
                + ", categoryType='" + this.categoryType + '\'' + '}';
    }
}

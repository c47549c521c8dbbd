/*
 * Combines a category id and an attribute filter to request a filtered, paged channel list. toArgs
 * emits the category, the attribute, then the inherited page number and page size. Each field has
 * a plain and an m-prefixed getter and setter that touch the same storage.
 */
package fm.qingting.sdk.params.v6;

import fm.qingting.common.QTBaseParam;

/**
 * @description 分类、属性下获取电台列表参数
 */

public class QTFilteredChannelsParam extends QTBaseParam {
    /**
     * 分类Id
     *
     */
    private String categoryId = "";
    /**
     * 过滤属性
     *
     */
    private String attribute = "";

    public QTFilteredChannelsParam() {

    }

    public String getAttribute() {
        return this.attribute;
    }

    public String getCategoryId() {
        return this.categoryId;
    }

    public String getmAttribute() {
        return this.attribute;
    }

    public String getmCategoryId() {
        return this.categoryId;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setmAttribute(String attribute) {
        this.attribute = attribute;
    }

    public void setmCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public String[] toArgs() {
        // Positions are fixed: category, attribute, page, size. Category "3", attribute "12", page
        // 1 and size 20 give {"3", "12", "1", "20"}.
        return new String[]{categoryId, attribute, String.valueOf(getCurrentPage()), String.valueOf(getPageSize())};
    }

    @Override
    public String toString() {
        return "[categoryId:" + categoryId + ", attribute" + attribute + "," + super.toString() + "]";
    }
}

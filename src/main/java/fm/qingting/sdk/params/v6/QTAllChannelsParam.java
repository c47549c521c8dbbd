/*
 * Holds the category id for requesting a category's channel list, one page at a time. toArgs emits
 * the id followed by the page number and page size from QTBaseParam. The m-prefixed getter and
 * setter read and write the same field as the plain pair.
 */
package fm.qingting.sdk.params.v6;

import fm.qingting.common.QTBaseParam;

/**
 * @description 分类下电台列表参数
 */
public class QTAllChannelsParam extends QTBaseParam {
    /**
     * 分类Id
     */
    private String categoryId = "";

    public QTAllChannelsParam() {

    }

    public String getCategoryId() {
        return this.categoryId;
    }

    public String getmCategoryId() {
        return this.categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setmCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public String[] toArgs() {
        // The order is fixed as category id, current page, page size; for example, category "5" on
        // page 2 with size 30 gives {"5", "2", "30"}.
        return new String[]{categoryId, String.valueOf(getCurrentPage()), String.valueOf(getPageSize())};
    }

    @Override
    public String toString() {
        return "[categoryId:" + categoryId + "," + super.toString() + "]";
    }
}

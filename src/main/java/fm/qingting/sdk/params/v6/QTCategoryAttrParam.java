/*
 * Wraps a single category id for requesting that category's attributes. toArgs emits only the id
 * and no paging values, and both accessor pairs share the one field.
 */
package fm.qingting.sdk.params.v6;

import fm.qingting.common.QTBaseParam;

/**
 * @description 分类属性参数
 */

public class QTCategoryAttrParam extends QTBaseParam {
    /**
     * 分类ID
     */
    private String categoryId = "";

    public QTCategoryAttrParam() {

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

    /**
     * 转换为查询参数
     */
    @Override
    public String[] toArgs() {
        // The result is always a one-element array; paging state from QTBaseParam is left out even
        // though toString prints it.
        return new String[]{categoryId};
    }

    @Override
    public String toString() {
        return "[categoryId:" + categoryId + "," + super.toString() + "]";
    }
}

/*
 * Holds a category id and an attribute string on top of the base request parameters, through plain
 * getters and setters.
 */
package fm.qingting.sdk.params.v6;

import fm.qingting.common.QTBaseParam;

public class QTFilteredChannelParam extends QTBaseParam {
	private String mAttr;
	private String mCategoryId;

	public String getCategoryAttributes() {
		return this.mAttr;
	}

	public String getmCategoryId() {
		return this.mCategoryId;
	}

	public void setCategoryAttributes(String attributes) {
		this.mAttr = attributes;
	}

	public void setmCategoryId(String categoryId) {
		this.mCategoryId = categoryId;
	}

	@Override
	public String toString() {
		// There is no separator before the mAttr label: id 5 and attributes x give
		// [categoryId:5mAttr:x,<base>].
		return "[categoryId:" + this.mCategoryId + "mAttr:" + this.mAttr
				+ "," + super.toString() + "]";
	}
}

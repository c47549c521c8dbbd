/*
 * Holds one category attribute, with an id, name and sequence, as built by
 * CategoryAttrInfo.addAttr.
 */
package fm.qingting.sdk.model.v6;

public class AttributeInfo extends BaseInfo {

	private String attrId;
	private String attrName;
	private int attrSequence;
	
	public String getAttrId() {
		return attrId;
	}

	public String getAttrName() {
		return attrName;
	}

	public int getAttrSequence() {
		return attrSequence;
	}

	@Override
	public String getUplevelType() {
		return "";
	}

	public void setAttrId(String attrId) {
		this.attrId = attrId;
	}

	public void setAttrName(String attrName) {
		this.attrName = attrName;
	}

	public void setAttrSequence(int attrSequence) {
		this.attrSequence = attrSequence;
	}

}
